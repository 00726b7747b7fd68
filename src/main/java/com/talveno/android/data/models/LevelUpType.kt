/*
 * Lists the level-up kinds that LevelModel.levelUpType chooses between, with NONE as the fallback.
 */
package com.talveno.android.data.models

enum class LevelUpType {
    NEW_DENOMINATIONS,
    WON_REWARD,
    NEW_PRIZES,
    NONE
}
