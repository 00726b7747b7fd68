/*
 * Holds one level's data and works out which kind of level-up it brings.
 */
package com.talveno.android.data.models

data class LevelModel(
    val levelId: String,
    val level: Int,
    val name: String?,
    val points: Int,
    val voucherThreshold: Int?,
    val result: Boolean?,
    val voucherUnlock: Boolean?,
    var upgradeText: String = "",
    var image: String?,
    var whiteImage: String?
) {

    /**
     * The checks run in order, so result true beats a non-null voucherThreshold, which beats
     * voucherUnlock; for example, result true with voucherThreshold 50 gives WON_REWARD.
     */
    val levelUpType: LevelUpType
        get() = when {
        result == true -> LevelUpType.WON_REWARD
        voucherThreshold != null -> LevelUpType.NEW_DENOMINATIONS
        voucherUnlock == true -> LevelUpType.NEW_PRIZES
        else -> LevelUpType.NONE
    }

    val levelUpPhrase
        get() = upgradeText
}
