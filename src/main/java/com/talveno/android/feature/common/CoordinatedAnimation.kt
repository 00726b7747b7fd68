/*
 * Names the animations that AnimationsViewModel signals to start and end.
 */
package com.talveno.android.feature.common

enum class CoordinatedAnimation {
    FIRST_SCHEDULE,
    FIRST_REWARD,
    FIRST_HEART
}
