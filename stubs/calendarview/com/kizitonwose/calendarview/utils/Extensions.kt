// Stand-in for CalendarView's date extensions (com.kizitonwose.calendarview.utils, not served).
package com.kizitonwose.calendarview.utils

import org.threeten.bp.LocalDate
import org.threeten.bp.YearMonth

val YearMonth.next: YearMonth get() = plusMonths(1)

val YearMonth.previous: YearMonth get() = minusMonths(1)

val LocalDate.yearMonth: YearMonth get() = YearMonth.of(year, month)
