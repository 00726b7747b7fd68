// Stand-in for CalendarView's ViewContainer (com.kizitonwose.calendarview.ui, not served): holds the
// view of a day cell or month header, built once and handed back on every bind.
package com.kizitonwose.calendarview.ui

import android.view.View

open class ViewContainer(val view: View)
