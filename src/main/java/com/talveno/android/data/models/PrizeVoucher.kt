/*
 * Holds a voucher's title and URL as two plain strings.
 */
package com.talveno.android.data.models

data class PrizeVoucher(
    val title: String,
    val url: String
)
