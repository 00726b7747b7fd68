// Stand-in for MPAndroidChart's LineDataSet (com.github.mikephil.charting.data, not served): points
// joined by a line, each marked by a dot with an optional hole.
package com.github.mikephil.charting.data

import android.graphics.Color
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

class LineDataSet(entries: List<Entry>?, label: String) : DataSet<Entry>(entries, label), ILineDataSet {
    override var lineWidth = 1f
    override var circleRadius = 4f
    override var circleHoleRadius = 2f

    private var circleColorValue = Color.rgb(140, 234, 255)
    private var circleHoleColorValue = Color.WHITE
    private var circleHoleOn = true

    override val circleColor: Int get() = circleColorValue
    override val circleHoleColor: Int get() = circleHoleColorValue
    override val isDrawCircleHoleEnabled: Boolean get() = circleHoleOn

    fun setCircleColor(color: Int) { circleColorValue = color }
    fun setCircleColorHole(color: Int) { circleHoleColorValue = color }
    fun setDrawCircleHole(enabled: Boolean) { circleHoleOn = enabled }
}
