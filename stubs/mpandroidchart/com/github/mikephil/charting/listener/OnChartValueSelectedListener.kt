// Stand-in for MPAndroidChart's OnChartValueSelectedListener (com.github.mikephil.charting.listener,
// not served): told when a tap selects an entry or selects nothing.
package com.github.mikephil.charting.listener

import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight

interface OnChartValueSelectedListener {
    fun onValueSelected(e: Entry?, h: Highlight?)
    fun onNothingSelected()
}
