package com.dravotix.ancientstar1.services

import android.app.Application
import android.content.Context
import android.text.TextUtils

import androidx.appcompat.widget.`Toolbar$1`
import androidx.appcompat.widget.`Toolbar$3`
import androidx.core.view.inputmethod.`InputConnectionCompat$$ExternalSyntheticLambda0`
import androidx.emoji2.text.`EmojiCompat$CompatInternal19`
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewmodel.internal.CloseableCoroutineScope
import androidx.preference.PreferenceManager
import androidx.transition.`Transition$1`

import com.android.billingclient.api.BillingClientImpl
import com.android.billingclient.api.`BillingClientKotlinKt$$ExternalSyntheticLambda2`
import com.android.billingclient.api.`BillingClientKotlinKt$$ExternalSyntheticLambda4`
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResult
import com.android.billingclient.api.ProductDetailsResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResult
import com.android.billingclient.api.zzbm
import com.android.billingclient.api.zzcw
import com.android.billingclient.api.zzdl
import com.google.android.gms.common.internal.zal
import com.google.android.gms.internal.play_billing.zzbw
import com.google.android.gms.internal.play_billing.zzcd
import com.google.android.gms.tasks.zze
import com.dravotix.ancientstar1.R
import com.dravotix.ancientstar1.game.BoughtReward
import com.dravotix.ancientstar1.game.`RunningGame$gameFlow$1$1$1`

import kotlin.text.MatcherMatchResult

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.internal.Symbol
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class Shop(
    val application: Application,
    val coroutineScope: CloseableCoroutineScope,
    val metaGame: MatcherMatchResult,
) {
    val connection: zal
    val billingClient: BillingClientImpl
    val products: LinkedHashMap<String, ProductInfo>
    val queryAllProductParams: `Toolbar$1`
    val productUpdates = MutableLiveData<LinkedHashMap<String, ProductInfo>>()
    
    init {
        val builder = `EmojiCompat$CompatInternal19`(application)
        builder.mMetadataRepo = `InputConnectionCompat$$ExternalSyntheticLambda0`(11, this)
        builder.mProcessor = `Transition$1`(5)
        if (builder.mMetadataRepo == null) {
            throw IllegalArgumentException("Please provide a valid listener for purchases updates.")
        }
        if (builder.mProcessor == null) {
            throw IllegalArgumentException("Pending purchases for one-time products must be supported.")
        }
        val processor = builder.mProcessor as `Transition$1`
        val listener = builder.mMetadataRepo as `InputConnectionCompat$$ExternalSyntheticLambda0`?
        this.billingClient = if (listener != null) {
            if (builder.zza()) zzcw(processor, application, listener, builder)
            else BillingClientImpl(processor, application, listener, builder)
        } else {
            if (builder.zza()) zzcw(processor, application, builder)
            else BillingClientImpl(processor, application, builder)
        }
        this.connection = zal(billingClient)
        val paramsBuilder = `Toolbar$3`(13)
        val productList = listOf(
            zzdl(23, false).apply {
                zzb = "full_version"
                zzc_2 = "inapp"
            }.build(),
            zzdl(23, false).apply {
                zzb = "qubits1"
                zzc_2 = "inapp"
            }.build()
        )
        if (productList.isEmpty()) {
            throw IllegalArgumentException("Product list cannot be empty.")
        }
        // All queried products must share one product type (play pass excluded)
        val productTypes = HashSet<String>()
        for (product in productList) {
            if ("play_pass_subs" != product.zzb) {
                productTypes.add(product.zzb)
            }
        }
        if (productTypes.size > 1) {
            throw IllegalArgumentException("All products should be of the same product type.")
        }
        paramsBuilder.`this$0` = zzbw.zzj(productList)
        if (paramsBuilder.`this$0` == null) {
            throw IllegalArgumentException("Product list must be set to a non empty list.")
        }
        this.queryAllProductParams = `Toolbar$1`(paramsBuilder)
        this.products = listOf(
            ProductInfo(
                "full_version",
                application.getString(R.string.no_ads_name),
                application.getString(R.string.no_ads_description)
            ),
            ProductInfo(
                "qubits1",
                application.getString(R.string.qubits1_name),
                application.getString(R.string.qubits1_description)
            )
        ).associateBy { e -> e.id } as LinkedHashMap<String, ProductInfo>
        
    }

    private suspend fun query(): Boolean {
        if (!connection.checkConnection()) {
            return false
        }
        val result = withContext(Dispatchers.IO) {
            val deferred = CompletableDeferred<ProductDetailsResult>()
            val listener = `BillingClientKotlinKt$$ExternalSyntheticLambda4`()
            listener.`f$0` = deferred
            billingClient.queryProductDetailsAsync(queryAllProductParams, listener)
            deferred.await()
        }
        val responseCode = result.zza
        val detailsList = result.zzb
        if (responseCode.zza == 0 && detailsList != null) {
            for (details in detailsList) {
                val item = products[details.zzc]
                item!!.details = details
            }
            return true
        } else {
            return false
        }
    }
    
    fun check() {
        coroutineScope.launch {
            query()
            checkPurchases()
        }
    }

    private suspend fun checkPurchases() {
        if (!connection.checkConnection()) {
            return
        }
        val deferred = CompletableDeferred<PurchasesResult>()
        val listener = `BillingClientKotlinKt$$ExternalSyntheticLambda4`()
        listener.`f$0` = deferred
        // Report a failed result when the purchases query could not be scheduled
        if (BillingClientImpl.zzK(
                zzbm(billingClient, listener),
                30000L,
                zze(billingClient, 11, listener),
                billingClient.zzav(),
                billingClient.zzJ()
            ) == null
        ) {
            val billingResult = billingClient.zzay()
            billingClient.zzbs(25, 9, billingResult)
            listener.onQueryPurchasesResponse(billingResult, zzcd.zza)
        }
        val result = deferred.await()
        val responseCode = result.zza
        val list = result.zzb
        if (responseCode.zza == 0) {
            products.values.forEach { item ->
                item.bought = false
            }
            consumePurchases(list)
        }
    }

    suspend fun consumePurchases(list: List<Purchase>) {
        // A raw purchase state of 4 marks a pending purchase
        list.filter { purchase -> purchase.zzc.optInt("purchaseState", 1) != 4 }.forEach { purchase ->
            val rawObject = purchase.zzc
            if (purchase.products.contains("qubits1")) {
                val quantity = rawObject.optInt("quantity", 1) * 100
                val reward = BoughtReward(purchase.purchaseToken, quantity)
                metaGame.controller.applyNonGameReward(reward)
                metaGame.save()
                val purchaseToken = purchase.purchaseToken
                    ?: throw IllegalArgumentException("Purchase token must be set")
                val params = ConsumeParams()
                params.zza = purchaseToken
                connection.checkConnection()
                val deferred = CompletableDeferred<ConsumeResult>()
                val listener = `BillingClientKotlinKt$$ExternalSyntheticLambda2`()
                listener.`f$0` = deferred
                billingClient.consumeAsync(listener, params)
                deferred.await()
                withContext(
                    Dispatchers.Main,
                    `RunningGame$gameFlow$1$1$1`(this, null, 2) as suspend CoroutineScope.() -> Any?
                )
            } else if (purchase.products.contains("full_version")) {
                products["full_version"]!!.bought = true
                application.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(application), Context.MODE_PRIVATE).edit().apply {
                    putBoolean("full_version", true)
                    apply()
                }
                if (rawObject.optBoolean("acknowledged", true).not()) {
                    connection.checkConnection()
                    val purchaseToken = purchase.purchaseToken
                        ?: throw IllegalArgumentException("Purchase token must be set")
                    val acknowledgePurchaseParams = Symbol()
                    acknowledgePurchaseParams.symbol = purchaseToken
                    val deferred = CompletableDeferred<BillingResult>()
                    val listener = `BillingClientKotlinKt$$ExternalSyntheticLambda2`()
                    listener.`f$0` = deferred
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener)
                    deferred.await()
                }
            }
        }
        productUpdates.postValue(products)
    }

    fun buy(activity: FragmentActivity, item: ProductInfo) {
        coroutineScope.launch {
            val details = item.details!!
            val productDetailsParamsBuilder = zzdl(22, false).apply {
                zzb = details
                if (details.oneTimePurchaseOfferDetails != null) {
                    details.oneTimePurchaseOfferDetails!!.zzd?.let { offerToken ->
                        zzc_2 = offerToken
                    }
                }
            }
            if (productDetailsParamsBuilder.zzb == null) {
                throw NullPointerException("ProductDetails is required for constructing ProductDetailsParams.")
            }
            val productDetailsParamsList = ArrayList(listOf(BillingFlowParams.ProductDetailsParams(productDetailsParamsBuilder)))
            val empty = productDetailsParamsList.isEmpty()
            if (empty) {
                throw IllegalArgumentException("Details of the products must be provided.")
            }
            for (productDetailsParams in productDetailsParamsList) {
                if (productDetailsParams == null) {
                    throw IllegalArgumentException("ProductDetailsParams cannot be null.")
                }
            }

            val billingFlowParamsBuilt = BillingFlowParams().apply {
                zza = !empty && productDetailsParamsList[0].zza.zzb.optString("packageName").isNotEmpty()
                val hasOldPurchase = !TextUtils.isEmpty(null) || !TextUtils.isEmpty(null)
                if (hasOldPurchase && !TextUtils.isEmpty(null)) {
                    throw IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.")
                }
                zzd = `Transition$1`(4)
                zzf = ArrayList()
                zze = zzbw.zzj(productDetailsParamsList)
            }
            billingClient.launchBillingFlow(activity, billingFlowParamsBuilt)
        }
    }
}
