/*
 * Enumerates the five visual styles a prize dialog can take.
 */
package com.talveno.android.feature.customviews

enum class PrizeDialogStyle {
    GOLD,
    GOLD_POT,
    PRIZE_WIN,
    HEART,
    PRIZE_UNLOCK
}
