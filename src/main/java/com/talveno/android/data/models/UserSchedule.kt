/*
 * Holds one scheduled item for a user; every field except scheduleId and canBeEdited may be null.
 */
package com.talveno.android.data.models

import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime

data class UserSchedule(
    val scheduleId: String,
    val title: String?,
    val subTitle: String?,
    val startTime: LocalTime?,
    val forDate: LocalDate?,
    val iconUrl: String?,
    val type: TaskType?,
    val canBeEdited: Boolean,
    val intervalUnit: IntervalUnit?
)
