/*
 * Holds a user's compliance streak counters, keyed by userDataId and userId.
 */
package com.talveno.android.data.models

data class UserData(
    val userDataId: String,
    val currentDaysCompliantStreak: Int,
    val longestDaysCompliantStreak: Int,
    val longestDaysMissedStreak: Int,
    val userId: String
)
