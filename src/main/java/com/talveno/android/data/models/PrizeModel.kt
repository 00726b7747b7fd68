/*
 * Holds one prize's data as parsed with Gson; the JSON key heartPrice fills a nullable private
 * field, which the public heartPrice exposes as zero when absent.
 */
package com.talveno.android.data.models

import com.google.gson.annotations.SerializedName

data class PrizeModel(
    val prizeId: String,
    val name: String,
    val description: String?,
    val cover: String?,
    val voucher: String?,
    val unlocked: String,
    val retailValue: Int,
    val sourcingCost: Int,
    val needsProcessing: Boolean,
    @SerializedName("heartPrice") private val storedHeartPrice: Int?,
    val levelId: String?,
    var prizeOptions: List<PrizeOption> = emptyList(),
    val disabledCover: String?,
    val gameInstancePrize: GameInstancePrize?,
    val provider: String?,
    val providerCode: String?,
    val totalClaimed: Int?,
    val totalWon: Int?,
    val availableBalance: Int?,
    val denominations: List<Int>?
) {
    val heartPrice: Int
        get() = storedHeartPrice ?: 0

    fun getValidDenominations(): List<Int>? {
        // A missing balance gives an empty list, not null.
        if (availableBalance == null) {
            return emptyList()
        }
        // Null denominations give null; e.g. [5, 10, 25] with balance 10 gives [5, 10].
        return denominations?.filter { it <= availableBalance }
    }
}
