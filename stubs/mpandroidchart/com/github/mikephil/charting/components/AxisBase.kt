// Stand-in for MPAndroidChart's AxisBase (com.github.mikephil.charting.components, not served):
// the settings an axis is drawn with. Sizes are in dp, as in the library.
package com.github.mikephil.charting.components

import android.graphics.Color
import com.github.mikephil.charting.formatter.IAxisValueFormatter

abstract class AxisBase {
    var textSize = 10f
    var textColor = Color.DKGRAY

    /** Smallest step between two labels or grid lines; setting it makes labels use exactly its multiples. */
    var granularity = 1f
        set(value) {
            field = value
            granularityEnabled = true
        }
    internal var granularityEnabled = false

    internal var customMinimum: Float? = null
    internal var customMaximum: Float? = null
    internal var computedMinimum = 0f
    internal var computedMaximum = 0f

    /** The lowest value shown; setting it fixes the axis there instead of following the data. */
    var axisMinimum: Float
        get() = customMinimum ?: computedMinimum
        set(value) { customMinimum = value }

    /** The highest value shown; setting it fixes the axis there instead of following the data. */
    var axisMaximum: Float
        get() = customMaximum ?: computedMaximum
        set(value) { customMaximum = value }

    internal var labelsOn = true
    internal var axisLineOn = true
    internal var gridLinesOn = true
    internal var gridDash: FloatArray? = null
    internal var axisLineDash: FloatArray? = null

    /** Formats the label of each axis value; null shows the value itself. */
    var valueFormatter: IAxisValueFormatter? = null
        @JvmName("assignValueFormatter") set

    fun setValueFormatter(formatter: IAxisValueFormatter?) {
        valueFormatter = formatter
    }

    fun setDrawLabels(enabled: Boolean) { labelsOn = enabled }
    fun setDrawAxisLine(enabled: Boolean) { axisLineOn = enabled }
    fun setDrawGridLines(enabled: Boolean) { gridLinesOn = enabled }

    /** Grid lines drawn as dashes of lineLength dp with spaceLength dp gaps, starting at phase. */
    fun enableGridDashedLine(lineLength: Float, spaceLength: Float, phase: Float) {
        gridDash = floatArrayOf(lineLength, spaceLength, phase)
    }

    fun enableAxisLineDashedLine(lineLength: Float, spaceLength: Float, phase: Float) {
        axisLineDash = floatArrayOf(lineLength, spaceLength, phase)
    }

    internal val limitLines = mutableListOf<LimitLine>()

    fun addLimitLine(line: LimitLine) { limitLines.add(line) }
    fun removeAllLimitLines() { limitLines.clear() }

    internal fun label(value: Float): String =
        valueFormatter?.getFormattedValue(value, this) ?: defaultLabel(value)

    private fun defaultLabel(value: Float): String =
        if (value == Math.rint(value.toDouble()).toFloat()) value.toLong().toString() else String.format("%.1f", value)
}
