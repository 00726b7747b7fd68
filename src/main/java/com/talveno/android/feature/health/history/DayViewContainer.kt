/*
 * Holds the views of one calendar day cell, looked up once when the container is built so they can
 * be reused when the cell is bound. Each lookup is typed non-null, so a layout missing any of
 * these ids fails at construction.
 */
package com.talveno.android.feature.health.history

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.kizitonwose.calendarview.ui.ViewContainer
import com.talveno.android.R

class DayViewContainer(view: View) : ViewContainer(view) {
    val calendarDayContainer: LinearLayout = view.findViewById(R.id.calendarDayContainer)
    val previousLine: View = view.findViewById<View>(R.id.previousLine)
    val nextLine: View = view.findViewById<View>(R.id.nextLine)
    val heartStatusIv: ImageView = view.findViewById<ImageView>(R.id.heartStatusIv)
    val textView: TextView = view.findViewById<TextView>(R.id.calendarDayText)
}
