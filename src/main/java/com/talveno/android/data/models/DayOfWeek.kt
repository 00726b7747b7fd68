package com.talveno.android.data.models

import java.util.Calendar

/**
 * Weekdays picked for a schedule. calendarDayOfWeek is the java.util.Calendar number (Sunday = 1).
 */
enum class DayOfWeek(val calendarDayOfWeek: Int) {
    MONDAY(Calendar.MONDAY),
    TUESDAY(Calendar.TUESDAY),
    WEDNESDAY(Calendar.WEDNESDAY),
    THURSDAY(Calendar.THURSDAY),
    FRIDAY(Calendar.FRIDAY),
    SATURDAY(Calendar.SATURDAY),
    SUNDAY(Calendar.SUNDAY)
}
