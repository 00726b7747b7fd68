/*
 * Pairs points and streak details with their previous values; each may be null.
 */
package com.talveno.android.data.models

data class LeaderboardStats(
    val points: LeaderboardEntryDetail?,
    val streak: LeaderboardEntryDetail?,
    val pointsPrevious: LeaderboardEntryDetail?,
    val streakPrevious: LeaderboardEntryDetail?
)
