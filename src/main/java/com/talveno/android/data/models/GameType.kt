/*
 * Lists the game kinds that GameModel.name takes.
 */
package com.talveno.android.data.models

enum class GameType {
    Scratch, Toss, Mystery, Balloon, Wheel, Monte, Unknown, ServiceOff, Web, Car
}
