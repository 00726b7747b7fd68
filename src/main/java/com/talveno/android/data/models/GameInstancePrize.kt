/*
 * Links a prize to a game instance with an integer user value.
 */
package com.talveno.android.data.models

data class GameInstancePrize(
    val gameInstancePrize: String,
    val userValue: Int,
    val gameInstanceId: String,
    val prizeId: String
)
