/*
 * Holds a purchase's package name, product ID and token, plus a subscription flag.
 */
package com.talveno.android.data.models

data class Receipt(
    val packageName: String,
    val productId: String,
    val purchaseToken: String,
    val subscription: Boolean
)
