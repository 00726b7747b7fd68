/*
 * Claim payload for one prize instance; userId defaults to the literal "me".
 */
package com.talveno.android.data.models

data class ClaimRequest(
    val prizeInstance: PrizeInstanceDto,
    val userId: String = "me",
)
