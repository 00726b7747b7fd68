// Stand-in for MPAndroidChart's LineChart (com.github.mikephil.charting.charts, not served): draws
// each line data set as a line through its entries with a dot (and hole) at each one, and marks the
// selected entry with a vertical line.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import com.github.mikephil.charting.data.DataSet
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import kotlin.math.abs

class LineChart @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : Chart<LineData>(context, attrs, defStyle) {

    override val xPadding: Float get() = 0f

    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
    }
    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }

    override fun topValueRoom(sets: List<DataSet<*>>): Float =
        sets.maxOfOrNull { (it as ILineDataSet).circleRadius.let(::dp) } ?: 0f

    override fun drawData(canvas: Canvas, sets: List<DataSet<*>>, drawValues: Boolean) {
        val baseY = content.bottom
        sets.forEachIndexed { index, set ->
            val line = set as ILineDataSet
            val points = visibleEntries(set).map { e -> e to Pair(xToPx(e.x), baseY + (yToPx(e.y) - baseY) * phaseY) }
            if (points.size > 1) {
                val path = Path()
                points.forEachIndexed { i, (_, p) -> if (i == 0) path.moveTo(p.first, p.second) else path.lineTo(p.first, p.second) }
                linePaint.color = set.color
                linePaint.strokeWidth = dp(line.lineWidth)
                canvas.drawPath(path, linePaint)
            }
            val h = highlighted
            // Only a vertical line marks the selection here. The library by default also draws a
            // horizontal line through the entry.
            if (h != null && h.dataSetIndex == index && set.isHighlightEnabled) {
                linePaint.color = set.highLightColor
                linePaint.strokeWidth = dp(1f)
                val x = xToPx(h.x)
                canvas.drawLine(x, content.top, x, content.bottom, linePaint)
            }
            for ((e, p) in points) {
                dotPaint.color = line.circleColor
                canvas.drawCircle(p.first, p.second, dp(line.circleRadius), dotPaint)
                if (line.isDrawCircleHoleEnabled && line.circleHoleRadius < line.circleRadius) {
                    dotPaint.color = line.circleHoleColor
                    canvas.drawCircle(p.first, p.second, dp(line.circleHoleRadius), dotPaint)
                }
                if (drawValues && set.drawValuesOn) {
                    textPaint.color = set.valueTextColor
                    textPaint.textSize = dp(set.valueTextSize)
                    canvas.drawText(valueText(set, index, e), p.first, p.second - dp(line.circleRadius) - dp(4f), textPaint)
                }
            }
        }
    }

    /** The entry nearest to xValue, if it lies within 24dp of it. */
    override fun entryAt(xValue: Float, sets: List<DataSet<*>>): Pair<Int, Entry>? {
        var best: Pair<Int, Entry>? = null
        sets.forEachIndexed { index, set ->
            if (!set.isHighlightEnabled) return@forEachIndexed
            set.entries.forEach { e ->
                if (best == null || abs(e.x - xValue) < abs(best!!.second.x - xValue)) best = index to e
            }
        }
        val found = best ?: return null
        // Taps farther than 24dp from every entry select nothing here. The library's default reach
        // is 500dp.
        return if (abs(xToPx(found.second.x) - xToPx(xValue)) <= dp(24f)) found else null
    }
}
