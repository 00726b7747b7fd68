/*
 * Groups five nullable ID strings for a store purchase, any of which may be null.
 */
package com.talveno.android.data.models

data class PurchaseStoreItem (
    val purchaseId: String?,
    val resultId: String?,
    val userId: String?,
    val accountActivityId: String?,
    val storeItemId: String?
)
