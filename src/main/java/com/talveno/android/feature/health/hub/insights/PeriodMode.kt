package com.talveno.android.feature.health.hub.insights

enum class PeriodMode {
    WEEK,
    MONTH;

    fun getPeriod(): Long {
        return when (this) {
            WEEK -> 7
            MONTH -> 28
        }
    }

    /**
     * getGrouping() times getGroupSize() equals getPeriod(): WEEK is 7 × 1 = 7, and MONTH is 4 × 7
     * = 28.
     */
    fun getGrouping(): Int {
        return when (this) {
            WEEK -> 7
            MONTH -> 4
        }
    }
    fun getGroupSize(): Int {
        return when (this) {
            WEEK -> 1
            MONTH -> 7
        }
    }
}
