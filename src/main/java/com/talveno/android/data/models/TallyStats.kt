/*
 * Holds a user's streak, level, rewards won and hearts; any of them may be null.
 */
package com.talveno.android.data.models

data class TallyStats (
    val userStreak: Int?,
    val userLevel: UserLevelModel?,
    val rewardsWon: Int?,
    val userHearts: Int?

)
