// Stand-in for MPAndroidChart's IValueFormatter (com.github.mikephil.charting.formatter, not
// served): turns an entry's value into the text drawn at it.
package com.github.mikephil.charting.formatter

import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.utils.ViewPortHandler

fun interface IValueFormatter {
    fun getFormattedValue(value: Float, entry: Entry?, dataSetIndex: Int, viewPortHandler: ViewPortHandler?): String
}
