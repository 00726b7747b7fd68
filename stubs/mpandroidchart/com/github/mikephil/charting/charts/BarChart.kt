// Stand-in for MPAndroidChart's BarChart (com.github.mikephil.charting.charts, not served): draws
// the bars of its BarData, each with an optional shadow behind it and its value above or inside it,
// and tints the selected bar.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.DataSet
import com.github.mikephil.charting.data.Entry
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class BarChart @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : Chart<BarData>(context, attrs, defStyle) {

    private var barShadowOn = false
    private var valueAboveBar = true

    fun setDrawBarShadow(enabled: Boolean) { barShadowOn = enabled }
    fun setDrawValueAboveBar(enabled: Boolean) { valueAboveBar = enabled }

    /**
     * This stub fixes the width at 0.85 x units because its BarData has no setter. The library's
     * BarData lets setBarWidth change it.
     */
    private val barWidth get() = data?.barWidth ?: 0.85f

    /**
     * Half a bar of room is always kept beside the outer bars here. The library adds this room
     * only when fitBars is on.
     */
    override val xPadding: Float get() = barWidth / 2f

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }

    override fun topValueRoom(sets: List<DataSet<*>>): Float =
        if (valueAboveBar) (sets.filter { it.drawValuesOn }.maxOfOrNull { dp(it.valueTextSize) } ?: 0f) + dp(4f) else 0f

    override fun drawData(canvas: Canvas, sets: List<DataSet<*>>, drawValues: Boolean) {
        val base = 0f.coerceIn(axisLeft.axisMinimum, axisLeft.axisMaximum)
        val baseY = yToPx(base)
        sets.forEachIndexed { index, set ->
            val bars = set as BarDataSet
            for (e in visibleEntries(set)) {
                val left = xToPx(e.x - barWidth / 2f)
                val right = xToPx(e.x + barWidth / 2f)
                if (barShadowOn) {
                    paint.color = bars.barShadowColor
                    canvas.drawRect(left, content.top, right, content.bottom, paint)
                }
                val top = yToPx(base + (e.y - base) * phaseY)
                paint.color = bars.color
                canvas.drawRect(left, min(top, baseY), right, max(top, baseY), paint)
                val h = highlighted
                if (h != null && h.dataSetIndex == index && h.x == e.x && bars.highLightAlpha > 0) {
                    paint.color = bars.highLightColor
                    paint.alpha = bars.highLightAlpha
                    canvas.drawRect(left, min(top, baseY), right, max(top, baseY), paint)
                    paint.alpha = 255
                }
                if (drawValues && set.drawValuesOn) {
                    textPaint.color = set.valueTextColor
                    textPaint.textSize = dp(set.valueTextSize)
                    val up = e.y >= base
                    // Outside the bar's end when drawn above the bar, else just inside it.
                    val y = if (up) {
                        if (valueAboveBar) top - dp(4f) else top + textPaint.textSize + dp(2f)
                    } else {
                        if (valueAboveBar) top + textPaint.textSize + dp(4f) else top - dp(4f)
                    }
                    canvas.drawText(valueText(set, index, e), (left + right) / 2f, y, textPaint)
                }
            }
        }
    }

    override fun entryAt(xValue: Float, sets: List<DataSet<*>>): Pair<Int, Entry>? {
        sets.forEachIndexed { index, set ->
            if (!set.isHighlightEnabled) return@forEachIndexed
            set.entries.firstOrNull { abs(it.x - xValue) <= barWidth / 2f }?.let { return index to it }
        }
        return null
    }
}
