/*
 * Callback that reports the list of selected days of the week.
 */
package com.talveno.android.feature.customviews

import com.talveno.android.data.models.DayOfWeek

interface OnDaysSelectedListener {

    fun onDaysSelected(days: List<DayOfWeek>)
}
