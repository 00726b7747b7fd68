/*
 * Callback that reports the selected times of day as `LocalTime` values.
 */
package com.talveno.android.feature.customviews

import org.threeten.bp.LocalTime

interface OnTimesSelectedListener {
    fun onTimesSelected(selectedTimes: List<LocalTime>)
}
