/*
 * Describes a game by type, with an optional URL and display name; gameMode defaults to 0.
 */
package com.talveno.android.data.models

data class GameModel(
    val gameId: String,
    val name: GameType,
    val url: String?,
    val displayName: String?,
    var gameMode: Int = 0
)
