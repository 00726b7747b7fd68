/*
 * Smallest leaderboard result, holding only an id, score and rank.
 */
package com.talveno.android.data.models

data class LeaderboardEntryDetail (
    val id: String,
    val score: Int,
    val rank: Int
)
