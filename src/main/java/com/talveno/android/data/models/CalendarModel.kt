/*
 * Immutable record for one scheduled calendar entry, holding preformatted display strings and its
 * action.
 */
package com.talveno.android.data.models

data class CalendarModel(
    val displayTime: String,
    val displayDate: String,
    val action: ActionModel,
    val name: String,
    val dayOfWeek: String,
    val scheduleId: String,
)
