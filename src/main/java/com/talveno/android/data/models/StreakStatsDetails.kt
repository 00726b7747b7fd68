/*
 * Streak lengths in days: current and longest compliant, longest missed.
 */
package com.talveno.android.data.models

data class StreakStatsDetails(
    val currentDaysCompliantStreak: Int,
    val longestDaysCompliantStreak: Int,
    val longestDaysMissedStreak: Int
)
