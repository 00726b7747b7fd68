// Stand-in for CalendarView's CalendarMonth (com.kizitonwose.calendarview.model, not served): a
// month and its grid of weeks, each week seven day cells from the first day of the week on.
package com.kizitonwose.calendarview.model

import org.threeten.bp.YearMonth

data class CalendarMonth(val yearMonth: YearMonth, val weekDays: List<List<CalendarDay>>)
