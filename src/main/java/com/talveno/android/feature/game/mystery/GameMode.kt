/*
 * Mystery game modes, each tied to the numeric gameMode code it matches.
 */
package com.talveno.android.feature.game.mystery

enum class GameMode(val value: Int) {
    SHAKE(0),
    GROW(1)
}
