/*
 * One leaderboard row; points, streak and the embedded user may be null.
 */
package com.talveno.android.data.models

data class LeaderboardEntry (
    val leaderboardEntryId: String,
    val rank: Int,
    val points: Int?,
    val streak: Int?,
    val score: Int,
    val userId: String,
    val user: User?
)
