/*
 * Describes a recurrence with a display label, a code and two integer counts.
 */
package com.talveno.android.data.models

data class RecurrenceModel(
    val display: String,
    val code: String,
    val additionalDates: Int,
    val timesPerDay: Int
)
