/*
 * Maps each task status to a string resource and a color resource for display.
 */
package com.talveno.android.data.models

import com.talveno.android.R

enum class DayHistoryTaskStatus {
    COMPLETE,
    MISSED,
    TO_DO;

    /**
     * Only COMPLETE looks at asNeeded: true gives as_needed, false gives complete.
     */
    fun getStringId(asNeeded: Boolean): Int {
        return when (this) {
            COMPLETE -> {
                if (asNeeded) {
                    R.string.as_needed
                } else {
                    R.string.complete
                }
            }
            MISSED -> R.string.missed
            TO_DO -> R.string.to_do
        }
    }

    /**
     * COMPLETE maps to colorPrimary whether or not the task was as needed.
     */
    val colorId: Int
        get() {
            return when (this) {
                COMPLETE -> R.color.colorPrimary
                MISSED -> R.color.red
                TO_DO -> R.color.gray_888888
            }
        }
}
