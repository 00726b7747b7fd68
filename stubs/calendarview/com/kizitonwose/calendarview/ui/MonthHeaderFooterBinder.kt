// Stand-in for CalendarView's MonthHeaderFooterBinder (com.kizitonwose.calendarview.ui, not served):
// makes the container of a month header's view and fills it for a month.
package com.kizitonwose.calendarview.ui

import android.view.View
import com.kizitonwose.calendarview.model.CalendarMonth

interface MonthHeaderFooterBinder<T : ViewContainer> {
    fun create(view: View): T
    fun bind(container: T, month: CalendarMonth)
}
