// Stand-in for CalendarView's DayBinder (com.kizitonwose.calendarview.ui, not served): makes the
// container of a day cell's view and fills it for a day.
package com.kizitonwose.calendarview.ui

import android.view.View
import com.kizitonwose.calendarview.model.CalendarDay

interface DayBinder<T : ViewContainer> {
    fun create(view: View): T
    fun bind(container: T, day: CalendarDay)
}
