/*
 * Wrapper holding a single statistics object of streak day counts.
 */
package com.talveno.android.data.models

data class StreakStats(
    val statistics: StreakStatsDetails
)
