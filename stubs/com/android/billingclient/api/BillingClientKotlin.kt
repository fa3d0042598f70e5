// Stand-in for the result classes of Google Play Billing's Kotlin extensions
// (com.android.billingclient:billing-ktx, version 7 API), which no Maven registry serves.
package com.android.billingclient.api

data class ProductDetailsResult(val billingResult: BillingResult, val productDetailsList: List<ProductDetails>?)
data class PurchasesResult(val billingResult: BillingResult, val purchasesList: List<Purchase>)
data class ConsumeResult(val billingResult: BillingResult, val purchaseToken: String?)
