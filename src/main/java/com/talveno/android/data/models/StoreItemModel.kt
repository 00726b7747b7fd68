/*
 * Store item of one type, priced in gold and tied to a group.
 */
package com.talveno.android.data.models

data class StoreItemModel(
    val storeItemId: String,
    val type: StoreItemType,
    val goldPrice: Int,
    val groupId: String
)
