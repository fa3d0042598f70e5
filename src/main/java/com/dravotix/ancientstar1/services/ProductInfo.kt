package com.dravotix.ancientstar1.services

import com.android.billingclient.api.ProductDetails

/**
 * One product of the shop. details is set once billing lists the product; bought stays null until
 * the purchases were checked.
 */
class ProductInfo(val id: String, val name: String, val description: String) {
    var details: ProductDetails? = null
    var bought: Boolean? = null
}
