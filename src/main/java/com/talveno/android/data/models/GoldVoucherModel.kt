/*
 * Holds one voucher's gold and heart amounts and whether it was claimed.
 */
package com.talveno.android.data.models

data class GoldVoucherModel (
    val voucherId: String,
    val goldAmount: Int,
    val heartAmount: Int,
    var claimed: Boolean? = false
)
