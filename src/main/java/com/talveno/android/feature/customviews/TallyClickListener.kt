/*
 * Callbacks for taps on the streaks, hearts, rewards and level items.
 */
package com.talveno.android.feature.customviews

interface TallyClickListener {
    fun onStreaksClick()
    fun onHeartsClick()
    fun onRewardsClick()
    fun onLevelClick()
}
