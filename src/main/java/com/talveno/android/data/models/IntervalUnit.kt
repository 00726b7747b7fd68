/*
 * Lists the units a repeating interval can have, read by Gson from lowercase or camelCase JSON
 * names. Each unit maps to plural and singular string resources for display, and getOldFormatCode
 * turns a unit plus count into a fixed code string.
 */
package com.talveno.android.data.models

import androidx.annotation.Keep
import androidx.annotation.StringRes
import com.google.gson.annotations.SerializedName
import com.talveno.android.R

@Keep
enum class IntervalUnit {
    @SerializedName("days")
    DAYS,

    @SerializedName("weeks")
    WEEKS,

    @SerializedName("months")
    MONTHS,

    @SerializedName("years")
    YEARS,

    @SerializedName("once")
    ONCE,

    @SerializedName("asNeeded")
    AS_NEEDED;

    /**
     * Plural label resource; ONCE yields the empty string resource and AS_NEEDED its own label,
     * the same as in singularValue.
     */
    @get:StringRes
    val stringValue: Int
        get() {
        return when (this) {
            DAYS -> {
                R.string.days
            }
            WEEKS -> {
                R.string.weeks
            }
            MONTHS -> {
                R.string.months
            }
            YEARS -> {
                R.string.years
            }
            ONCE -> {
                R.string.empty_string
            }
            AS_NEEDED -> {
                R.string.as_needed
            }
        }
    }


    /**
     * Differs from stringValue only for DAYS, WEEKS, MONTHS and YEARS.
     */
    @get:StringRes
    val singularValue: Int
        get() {
        return when (this) {
            DAYS -> {
                R.string.day
            }
            WEEKS -> {
                R.string.week
            }
            MONTHS -> {
                R.string.month
            }
            YEARS -> {
                R.string.year
            }
            ONCE -> {
                R.string.empty_string
            }
            AS_NEEDED -> {
                R.string.as_needed
            }
        }
    }

    /**
     * Maps unit and count onto a small fixed code set, e.g. WEEKS with 2 gives DAY_14, MONTHS with
     * 6 gives DAY_180, MONTHS with 3 falls back to DAY_28; DAYS and AS_NEEDED give DAY_7 whatever
     * the count.
     */
    fun getOldFormatCode(intervalValue: Int): String {
        return when (this@IntervalUnit) {
            WEEKS -> {
                if (intervalValue == 2) "DAY_14" else "DAY_7"
            }
            MONTHS -> {
                when (intervalValue) {
                    2 -> "DAY_60"
                    6 -> "DAY_180"
                    else -> "DAY_28"
                }
            }
            YEARS -> {
                "YEAR_1"
            }
            ONCE -> {
                "ONCE"
            }
            else -> {
                "DAY_7"
            }
        }
    }
}
