// Stand-in for CalendarView's DayOwner (com.kizitonwose.calendarview.model, not served): which month
// a day cell of a month grid belongs to.
package com.kizitonwose.calendarview.model

enum class DayOwner { PREVIOUS_MONTH, THIS_MONTH, NEXT_MONTH }
