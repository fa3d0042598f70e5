// Stand-in for Google Play Billing (com.android.billingclient:billing, version 7 API), which no Maven
// registry serves: only the public members the app's Shop calls. It answers unpaid: the connection
// comes up, product details are listed, a billing flow ends cancelled and no purchase ever completes;
// purchase queries return none.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import org.json.JSONObject

class BillingResult(val responseCode: Int, val debugMessage: String = "")

fun interface PurchasesUpdatedListener { fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) }
interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}
fun interface ProductDetailsResponseListener { fun onProductDetailsResponse(billingResult: BillingResult, productDetailsList: List<ProductDetails>) }
fun interface PurchasesResponseListener { fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: List<Purchase>) }
fun interface ConsumeResponseListener { fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String) }
fun interface AcknowledgePurchaseResponseListener { fun onAcknowledgePurchaseResponse(billingResult: BillingResult) }

class BillingClient private constructor(private val listener: PurchasesUpdatedListener?) {
    object BillingResponseCode { const val OK = 0; const val USER_CANCELED = 1; const val ITEM_NOT_OWNED = 8 }
    object ProductType { const val INAPP = "inapp"; const val SUBS = "subs" }

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        /**
         * The params are ignored. build() also accepts a client with no listener and without
         * pending purchases enabled, where the library's builder throws IllegalArgumentException.
         */
        fun enablePendingPurchases(params: PendingPurchasesParams) = this
        fun build() = BillingClient(listener)
    }

    companion object {
        /**
         * The context is ignored, whereas the library's client binds to the Play Store service
         * through it.
         */
        @JvmStatic fun newBuilder(context: Context) = Builder()
    }

    /**
     * The setup callback runs at once, on the caller's thread and before startConnection returns.
     * The library connects asynchronously and reports later, possibly with an error, so code run
     * in the callback is here nested inside the caller.
     */
    fun startConnection(listener: BillingClientStateListener) =
        listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK))

    /**
     * The product details come back synchronously for every product asked for, even ones that do
     * not exist, where the library returns only known products and answers later.
     */
    fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) =
        listener.onProductDetailsResponse(BillingResult(BillingResponseCode.OK), params.productList.map { ProductDetails(it.productId, it.productType) })

    fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) =
        listener.onQueryPurchasesResponse(BillingResult(BillingResponseCode.OK), emptyList())

    fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) =
        listener.onConsumeResponse(BillingResult(BillingResponseCode.ITEM_NOT_OWNED), params.purchaseToken)

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) =
        listener.onAcknowledgePurchaseResponse(BillingResult(BillingResponseCode.ITEM_NOT_OWNED))

    /** No payment sheet: the flow ends cancelled, reported to the purchases listener as well. */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val result = BillingResult(BillingResponseCode.USER_CANCELED)
        listener?.onPurchasesUpdated(result, null)
        return result
    }
}

class PendingPurchasesParams private constructor() {
    class Builder internal constructor() {
        fun enableOneTimeProducts() = this
        fun build() = PendingPurchasesParams()
    }
    companion object { @JvmStatic fun newBuilder() = Builder() }
}

class QueryProductDetailsParams private constructor(val productList: List<Product>) {
    class Product private constructor(val productId: String, val productType: String) {
        class Builder internal constructor() {
            private var productId = ""
            private var productType = ""
            fun setProductId(productId: String) = apply { this.productId = productId }
            fun setProductType(productType: String) = apply { this.productType = productType }
            fun build() = Product(productId, productType)
        }
        companion object { @JvmStatic fun newBuilder() = Builder() }
    }
    class Builder internal constructor() {
        private var productList = emptyList<Product>()
        fun setProductList(productList: List<Product>) = apply { this.productList = productList }
        fun build() = QueryProductDetailsParams(productList)
    }
    companion object { @JvmStatic fun newBuilder() = Builder() }
}

class QueryPurchasesParams private constructor(val productType: String) {
    class Builder internal constructor() {
        private var productType = ""
        fun setProductType(productType: String) = apply { this.productType = productType }
        fun build() = QueryPurchasesParams(productType)
    }
    companion object { @JvmStatic fun newBuilder() = Builder() }
}

class ConsumeParams private constructor(val purchaseToken: String) {
    class Builder internal constructor() {
        private var purchaseToken = ""
        fun setPurchaseToken(purchaseToken: String) = apply { this.purchaseToken = purchaseToken }
        fun build() = ConsumeParams(purchaseToken)
    }
    companion object { @JvmStatic fun newBuilder() = Builder() }
}

class AcknowledgePurchaseParams private constructor(val purchaseToken: String) {
    class Builder internal constructor() {
        private var purchaseToken = ""
        fun setPurchaseToken(purchaseToken: String) = apply { this.purchaseToken = purchaseToken }
        fun build() = AcknowledgePurchaseParams(purchaseToken)
    }
    companion object { @JvmStatic fun newBuilder() = Builder() }
}

class BillingFlowParams private constructor(val productDetailsParamsList: List<ProductDetailsParams>) {
    class ProductDetailsParams private constructor(val productDetails: ProductDetails) {
        class Builder internal constructor() {
            private var productDetails: ProductDetails? = null
            fun setProductDetails(productDetails: ProductDetails) = apply { this.productDetails = productDetails }
            fun build() = ProductDetailsParams(productDetails ?: throw NullPointerException("ProductDetails is required for constructing ProductDetailsParams."))
        }
        companion object { @JvmStatic fun newBuilder() = Builder() }
    }
    class Builder internal constructor() {
        private var list = emptyList<ProductDetailsParams>()
        fun setProductDetailsParamsList(productDetailsParamsList: List<ProductDetailsParams>) = apply { list = productDetailsParamsList }
        fun build() = BillingFlowParams(list)
    }
    companion object { @JvmStatic fun newBuilder() = Builder() }
}

/** The stand-in lists every queried product with a zero price. */
class ProductDetails internal constructor(val productId: String, val productType: String) {
    class OneTimePurchaseOfferDetails internal constructor(val formattedPrice: String)
    val oneTimePurchaseOfferDetails: OneTimePurchaseOfferDetails? =
        if (productType == BillingClient.ProductType.INAPP) OneTimePurchaseOfferDetails("0.00") else null
}

/** Built from the purchase's JSON as in the real library; the stand-in itself never makes one. */
class Purchase(val originalJson: String, val signature: String) {
    object PurchaseState { const val UNSPECIFIED_STATE = 0; const val PURCHASED = 1; const val PENDING = 2 }
    private val json = JSONObject(originalJson)
    val products: List<String>
        get() = json.optJSONArray("productIds")?.let { ids -> List(ids.length()) { ids.getString(it) } }
            ?: listOfNotNull(json.optString("productId").ifEmpty { null })
    val purchaseToken: String get() = json.optString("token", json.optString("purchaseToken"))
    val purchaseState: Int get() = if (json.optInt("purchaseState", 1) == 4) PurchaseState.PENDING else PurchaseState.PURCHASED
    val quantity: Int get() = json.optInt("quantity", 1)
    val isAcknowledged: Boolean get() = json.optBoolean("acknowledged", true)
}
