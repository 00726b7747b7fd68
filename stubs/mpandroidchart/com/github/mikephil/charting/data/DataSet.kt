// Stand-in for MPAndroidChart's DataSet (com.github.mikephil.charting.data, not served): a list of
// entries and the settings they are drawn with. Sizes are in dp, as in the library.
package com.github.mikephil.charting.data

import android.graphics.Color
import com.github.mikephil.charting.formatter.IValueFormatter

abstract class DataSet<E : Entry>(entries: List<E>?, val label: String) {
    val entries: List<E> = entries ?: emptyList()

    var color = Color.rgb(140, 234, 255)
    var valueTextColor = Color.BLACK
    var highLightColor = Color.rgb(255, 187, 115)
    var isHighlightEnabled = true

    var valueTextSize = 10f
        @JvmName("assignValueTextSize") set

    fun setValueTextSize(size: Float) {
        valueTextSize = size
    }

    /** Formats the text drawn at each entry; null shows the value itself. */
    var valueFormatter: IValueFormatter? = null
        @JvmName("assignValueFormatter") set

    fun setValueFormatter(formatter: IValueFormatter?) {
        valueFormatter = formatter
    }

    internal var drawValuesOn = true

    fun setDrawValues(enabled: Boolean) { drawValuesOn = enabled }

    val entryCount: Int get() = entries.size
}
