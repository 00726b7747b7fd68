/*
 * Carries a prize instance; omitted fields default to claimed and not deleted.
 */
package com.talveno.android.data.models

data class PrizeInstanceDto(
    val prizeId: String,
    val userValue: Int,
    val claimed: Boolean = true,
    val prizeOptionId: String? = null,
    val deleted: Boolean = false
)
