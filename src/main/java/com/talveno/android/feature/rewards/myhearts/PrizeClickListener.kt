/*
 * Callbacks the prize list raises for prize taps, taps on prizes out of reach at a level, and
 * sponsor-search taps.
 */
package com.talveno.android.feature.rewards.myhearts

import com.talveno.android.data.models.GroupPrize
import com.talveno.android.data.models.LevelModel

interface PrizeClickListener {
    fun onFindSponsorClick(section: String)
    fun onPrizeClick(groupPrize: GroupPrize, position: Int)
    fun onPrizeUnreachableByLevelClick(groupPrize: GroupPrize, level: LevelModel)
}
