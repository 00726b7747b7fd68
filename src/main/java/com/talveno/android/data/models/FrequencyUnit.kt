/*
 * Maps JSON frequency names to constants that carry string resource IDs for a two-line and a
 * single-line label.
 */
package com.talveno.android.data.models

import com.google.gson.annotations.SerializedName
import com.talveno.android.R

/**
 * stringValue holds the resource ID of the two-line label.
 */
enum class FrequencyUnit(val stringValue: Int) {

    /**
     * Gson matches these serialized names, not the constant names.
     */
    @SerializedName("everyDay")
    EVERY_DAY(R.string.every_day_two_lines),
    @SerializedName("regularInterval")
    REGULAR_INTERVAL(R.string.regular_interval_two_lines),
    @SerializedName("specificDays")
    SPECIFIC_DAYS(R.string.specific_days_two_lines),
    @SerializedName("asNeeded")
    AS_NEEDED(R.string.as_needed);

    /**
     * Returns the single-line label; AS_NEEDED uses the same resource in both forms.
     */
    fun getSingleLineStringValue(): Int = when (this) {
        EVERY_DAY -> R.string.every_day
        REGULAR_INTERVAL -> R.string.regular_interval
        SPECIFIC_DAYS -> R.string.specific_days
        AS_NEEDED -> R.string.as_needed
    }
}
