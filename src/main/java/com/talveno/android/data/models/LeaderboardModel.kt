/*
 * Holds one leaderboard: its identifier, a type string and its entries.
 */
package com.talveno.android.data.models

data class LeaderboardModel(
    val leaderboardId: String,
    val type: String,
    val list: List<LeaderboardEntry>
)
