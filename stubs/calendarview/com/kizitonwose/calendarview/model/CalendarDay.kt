// Stand-in for CalendarView's CalendarDay (com.kizitonwose.calendarview.model, not served): one day
// cell of a month grid.
package com.kizitonwose.calendarview.model

import org.threeten.bp.LocalDate

data class CalendarDay(val date: LocalDate, val owner: DayOwner)
