package com.talveno.android.feature.health.hub.insights

enum class PeriodMode {
    WEEK,
    MONTH;

    val period: Long
        get() = when (this) {
            WEEK -> 7
            MONTH -> 28
        }

    /**
     * grouping times groupSize equals period: WEEK is 7 × 1 = 7, and MONTH is 4 × 7
     * = 28.
     */
    val grouping: Int
        get() = when (this) {
            WEEK -> 7
            MONTH -> 4
        }
    val groupSize: Int
        get() = when (this) {
            WEEK -> 1
            MONTH -> 7
        }
}
