/*
 * Sells two one-time Google Play products, a full version and a pack of qubits, and turns what was
 * paid for into game state. Product details are fetched into a fixed map of ProductInfo entries.
 * Purchases come either from a query or from the billing listener, and both paths pass them to
 * consumePurchases. Each paid qubits purchase becomes a saved game reward and is then consumed. A
 * full-version purchase becomes a stored flag and is acknowledged. The products map is shared
 * state that query, checkPurchases and consumePurchases change in place, and each change is
 * published through productUpdates.
 */
package com.dravotix.ancientstar1.services

import android.app.Application

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.preference.PreferenceManager

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.ConsumeResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.ProductDetailsResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesResult
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.dravotix.ancientstar1.R
import com.dravotix.ancientstar1.game.BoughtReward
import com.dravotix.ancientstar1.game.MetagameView

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class Shop(
    val application: Application,
    val coroutineScope: CoroutineScope,
    val metaGame: MetagameView,
) {
    /**
     * checkConnection is awaited before each billing call; query and checkPurchases give up when
     * it returns false.
     */
    val connection: BillingConnection
    val billingClient: BillingClient
    /**
     * Keyed by product id in the order they are listed. Every id that queryAllProductParams asks
     * for must be a key here, because query looks results up with !! and would throw on an unknown
     * id.
     */
    val products: LinkedHashMap<String, ProductInfo>
    val queryAllProductParams: QueryProductDetailsParams
    /**
     * Always receives the same products map object, so observers see the changed flags and details
     * rather than a new copy.
     */
    val productUpdates = MutableLiveData<LinkedHashMap<String, ProductInfo>>()
    
    init {
        val builder = BillingClient.newBuilder(application)
        // Purchases finished in the billing flow are consumed or acknowledged like those found by check().
        builder.setListener { billingResult, purchases ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                coroutineScope.launch { consumePurchases(purchases) }
            }
        }
        // Only one-time products may be left pending; consumePurchases skips those until they are
        // reported again in another state.
        builder.enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
        this.billingClient = builder.build()
        this.connection = BillingConnection(billingClient)
        val productList = listOf(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId("full_version")
                .setProductType(BillingClient.ProductType.INAPP)
                .build(),
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId("qubits1")
                .setProductType(BillingClient.ProductType.INAPP)
                .build()
        )
        this.queryAllProductParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build()
        // associateBy keeps the list order, and the cast relies on it producing a LinkedHashMap.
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

    /**
     * Turns the callback API into a suspend call by completing a CompletableDeferred in the
     * listener. It returns false when there is no connection, the response is not OK, or the list
     * is null. On success it attaches each returned ProductDetails to its entry and returns true.
     */
    private suspend fun query(): Boolean {
        if (!connection.checkConnection()) {
            return false
        }
        val result = withContext(Dispatchers.IO) {
            val deferred = CompletableDeferred<ProductDetailsResult>()
            val listener = ProductDetailsResponseListener { billingResult, list -> deferred.complete(ProductDetailsResult(billingResult, list)) }
            billingClient.queryProductDetailsAsync(queryAllProductParams, listener)
            deferred.await()
        }
        val responseCode = result.billingResult
        val detailsList = result.productDetailsList
        if (responseCode.responseCode == BillingClient.BillingResponseCode.OK && detailsList != null) {
            for (details in detailsList) {
                val item = products[details.productId]
                item!!.details = details
            }
            return true
        } else {
            return false
        }
    }
    
    /**
     * Fetches details before purchases and ignores whether either step succeeded.
     */
    fun check() {
        coroutineScope.launch {
            query()
            checkPurchases()
        }
    }

    /** Fetches the product details, then hands over the products, or a failure when billing could not list them. */
    fun getProducts(callback: (Result<Map<String, ProductInfo>>) -> Unit) {
        coroutineScope.launch {
            callback(if (query()) Result.success(products) else Result.failure(IllegalStateException("The products could not be fetched.")))
        }
    }

    /**
     * Bought flags are changed only after an OK response, so on any failure the old flags stay as
     * they were.
     */
    private suspend fun checkPurchases() {
        if (!connection.checkConnection()) {
            return
        }
        val deferred = CompletableDeferred<PurchasesResult>()
        val listener = PurchasesResponseListener { billingResult, list -> deferred.complete(PurchasesResult(billingResult, list)) }
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), listener)
        val result = deferred.await()
        val responseCode = result.billingResult
        val list = result.purchasesList
        if (responseCode.responseCode == BillingClient.BillingResponseCode.OK) {
            // Every flag is cleared before the owned purchases are applied again, so a full
            // version no longer returned by the query ends up not bought.
            products.values.forEach { item ->
                item.bought = false
            }
            consumePurchases(list)
        }
    }

    /**
     * Also called from the billing listener in init, so purchases from both the flow and the query
     * follow the same rules.
     */
    suspend fun consumePurchases(list: List<Purchase>) {
        // Pending purchases are not paid yet
        list.filter { purchase -> purchase.purchaseState != Purchase.PurchaseState.PENDING }.forEach { purchase ->
            if (purchase.products.contains("qubits1")) {
                // Each unit bought grants 100. A purchase with quantity 3 gives a reward of 300,
                // tagged with its purchase token.
                val quantity = purchase.quantity * 100
                val reward = BoughtReward(purchase.purchaseToken, quantity)
                // The reward is applied and saved before the consume call, and the consume result
                // is awaited but not checked.
                metaGame.controller.applyNonGameReward(reward)
                metaGame.save()
                val purchaseToken = purchase.purchaseToken
                    ?: throw IllegalArgumentException("Purchase token must be set")
                val params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build()
                connection.checkConnection()
                val deferred = CompletableDeferred<ConsumeResult>()
                val listener = ConsumeResponseListener { billingResult, token -> deferred.complete(ConsumeResult(billingResult, token)) }
                billingClient.consumeAsync(params, listener)
                deferred.await()
                // LiveData.value may only be set on the main thread, hence the switch.
                withContext(Dispatchers.Main) {
                    productUpdates.value = products
                }
            } else if (purchase.products.contains("full_version")) {
                // Besides the in-memory flag, the full version is stored in the default shared
                // preferences under the product id.
                products["full_version"]!!.bought = true
                PreferenceManager.getDefaultSharedPreferences(application).edit().apply {
                    putBoolean("full_version", true)
                    apply()
                }
                // Only unacknowledged purchases are acknowledged, so running check again does not
                // repeat the call for a purchase already acknowledged.
                if (purchase.isAcknowledged.not()) {
                    connection.checkConnection()
                    val purchaseToken = purchase.purchaseToken
                        ?: throw IllegalArgumentException("Purchase token must be set")
                    val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build()
                    val deferred = CompletableDeferred<BillingResult>()
                    val listener = AcknowledgePurchaseResponseListener { billingResult -> deferred.complete(billingResult) }
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener)
                    deferred.await()
                }
            }
        }
        // postValue may be called from any thread, so this final update needs no dispatcher
        // switch.
        productUpdates.postValue(products)
    }

    /**
     * Needs item.details, which only a successful query sets; otherwise the !! throws inside the
     * coroutine. The outcome of the flow arrives through the listener set in init, not here.
     */
    fun buy(activity: FragmentActivity, item: ProductInfo) {
        coroutineScope.launch {
            val details = item.details!!
            val productDetailsParamsList = listOf(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build())
            val billingFlowParamsBuilt = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build()
            billingClient.launchBillingFlow(activity, billingFlowParamsBuilt)
        }
    }
}
