/*
 * Describes a physio task to add: a name, its times of day, optional interval or weekday
 * repetition, and an optional schedule id and begin date.
 */
package com.talveno.android.data.models

import org.threeten.bp.LocalTime

data class AddPhysioTask(
        val scheduleId: String?,
        val name: String,
        val intervalUnit: IntervalUnit?,
        val intervalValue: Int?,
        val specificDays: List<DayOfWeek>?,
        val times: List<LocalTime>,
        val beginDate: String?
)
