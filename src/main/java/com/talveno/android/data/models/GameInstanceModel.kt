/*
 * Pairs a game instance with its game, theme and possible prizes; completed is nullable.
 */
package com.talveno.android.data.models

data class GameInstanceModel(
    val gameInstanceId: String,
    var completed: Boolean?,
    val gameId: String,
    val themeId: String,
    val game: GameModel,
    val theme: ThemeModel,
    val possiblePrizes: List<PrizeModel>
)
