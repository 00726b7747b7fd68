// Stand-in for MPAndroidChart's chart base (com.github.mikephil.charting.charts, not served): lays
// out the content area, axes, grid, limit lines and labels of a bar or line chart, scrolls and zooms
// along x, animates, and reports a tapped entry. BarChart and LineChart draw the data themselves.
package com.github.mikephil.charting.charts

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.ChartData
import com.github.mikephil.charting.data.DataSet
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.github.mikephil.charting.utils.ViewPortHandler
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin

abstract class Chart<T : ChartData<*>> @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : View(context, attrs, defStyle) {

    /** The data shown; null shows the no-data text. */
    var data: T? = null
        @JvmName("assignData") set(value) {
            field = value
            highlighted = null
            zoomRange = -1f
            viewLeftX = Float.NEGATIVE_INFINITY
            invalidate()
        }

    fun setData(data: T?) {
        this.data = data
    }

    val xAxis = XAxis()
    val axisLeft = YAxis(YAxis.AxisDependency.LEFT)
    val axisRight = YAxis(YAxis.AxisDependency.RIGHT)
    /**
     * In this stub no legend or description is ever drawn, so these flags have no effect; the
     * library draws both when they are enabled.
     */
    val legend = Legend()
    val description = Description()

    /** Extra space below the content, in dp. */
    var extraBottomOffset = 0f

    private var noDataText = ""
    private var noDataTextColor = Color.rgb(247, 189, 51)
    private var gridBackgroundOn = false
    private var maxVisibleValueCount = 100
    private var doubleTapToZoomOn = true
    private var pinchZoomOn = false
    private var scaleXOn = true
    private var scaleYOn = true
    private var minVisibleRange = 0f
    private var maxVisibleRange = Float.MAX_VALUE
    private var selectedListener: OnChartValueSelectedListener? = null

    fun setNoDataText(text: String?) { noDataText = text ?: ""; invalidate() }
    fun setNoDataTextColor(color: Int) { noDataTextColor = color; invalidate() }
    fun setDrawGridBackground(enabled: Boolean) { gridBackgroundOn = enabled }

    /** Values are drawn at the entries only while the data has fewer entries than this (scaled by the zoom). */
    fun setMaxVisibleValueCount(count: Int) { maxVisibleValueCount = count }
    fun setDoubleTapToZoomEnabled(enabled: Boolean) { doubleTapToZoomOn = enabled }

    /** With pinch zoom both axes would scale together; this chart only zooms along x, so it is kept as a setting. */
    fun setPinchZoom(enabled: Boolean) { pinchZoomOn = enabled }
    fun setScaleXEnabled(enabled: Boolean) { scaleXOn = enabled }

    /** This chart only zooms along x, so y zoom is kept as a setting. */
    fun setScaleYEnabled(enabled: Boolean) { scaleYOn = enabled }

    var isScaleEnabled: Boolean
        get() = scaleXOn || scaleYOn
        set(value) { scaleXOn = value; scaleYOn = value }

    /** At most this many x units are visible at once; the rest is reached by dragging. */
    fun setVisibleXRangeMaximum(range: Float) { maxVisibleRange = range; invalidate() }

    /** Zooming in never shows fewer than this many x units. */
    fun setVisibleXRangeMinimum(range: Float) { minVisibleRange = range; invalidate() }

    fun setOnChartValueSelectedListener(listener: OnChartValueSelectedListener?) { selectedListener = listener }

    /** Removes the data, so the no-data text shows. */
    fun clear() {
        data = null
    }

    // --- viewport ---
    protected val viewPortHandler = ViewPortHandler()
    protected val content: RectF get() = viewPortHandler.contentRect
    private var zoomRange = -1f
    private var viewLeftX = Float.NEGATIVE_INFINITY
    protected var phaseX = 1f
    protected var phaseY = 1f
    protected var highlighted: Highlight? = null
    private var moveAnimator: ValueAnimator? = null

    /** Half the room kept beside the first and last entry, in x units. */
    protected abstract val xPadding: Float

    protected abstract fun drawData(canvas: Canvas, sets: List<DataSet<*>>, drawValues: Boolean)

    /** The entry under x (in x units) and its data set index, among sets that can be highlighted. */
    protected abstract fun entryAt(xValue: Float, sets: List<DataSet<*>>): Pair<Int, Entry>?

    /** Room needed above the content for the values drawn over the data, in px. */
    protected open fun topValueRoom(sets: List<DataSet<*>>): Float = 0f

    protected val density get() = resources.displayMetrics.density
    protected fun dp(v: Float) = v * density

    internal var xMin = 0f
    internal var xMax = 1f
    private var visibleRange = 1f

    protected val visibleMin get() = viewLeftX
    protected val visibleMax get() = viewLeftX + visibleRange

    protected fun xToPx(x: Float) = content.left + (x - viewLeftX) / visibleRange * content.width()

    protected fun yToPx(y: Float, axis: AxisBase = axisLeft): Float {
        val span = axis.axisMaximum - axis.axisMinimum
        return content.bottom - (y - axis.axisMinimum) / span * content.height()
    }

    private fun pxToX(px: Float) = viewLeftX + (px - content.left) / content.width() * visibleRange

    /** Moves the view so that xValue is at its left edge, over duration ms. */
    fun moveViewToAnimated(xValue: Float, yValue: Float, axis: YAxis.AxisDependency, duration: Long) {
        // Only x moves here, and yValue and axis are ignored. The library also centres the view on
        // yValue along that axis.
        moveAnimator?.cancel()
        val from = if (viewLeftX.isInfinite()) xMin else viewLeftX
        moveAnimator = ValueAnimator.ofFloat(from, xValue).apply {
            this.duration = duration
            addUpdateListener { viewLeftX = it.animatedValue as Float; invalidate() }
            start()
        }
    }

    /** Reveals the data from left to right over durationMillis. */
    fun animateX(durationMillis: Int) = animatePhase(durationMillis) { phaseX = it }

    /** Grows the data from the bottom over durationMillis. */
    fun animateY(durationMillis: Int) = animatePhase(durationMillis) { phaseY = it }

    private fun animatePhase(durationMillis: Int, set: (Float) -> Unit) {
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = durationMillis.toLong()
            addUpdateListener { set(it.animatedValue as Float); invalidate() }
            start()
        }
    }

    // --- layout of ranges ---
    private fun computeRanges(d: T) {
        xMin = xAxis.customMinimum ?: ((d.xMin ?: 0f) - xPadding)
        xMax = xAxis.customMaximum ?: ((d.xMax ?: 0f) + xPadding)
        if (xMax <= xMin) xMax = xMin + 1f
        val full = xMax - xMin
        val maxRange = min(full, maxVisibleRange)
        val minRange = min(minVisibleRange, maxRange)
        visibleRange = (if (zoomRange <= 0f) maxRange else zoomRange).coerceIn(minRange, maxRange)
        if (visibleRange <= 0f) visibleRange = full
        viewLeftX = viewLeftX.coerceIn(xMin, max(xMin, xMax - visibleRange))
        xAxis.computedMinimum = xMin
        xAxis.computedMaximum = xMax
        for (axis in listOf(axisLeft, axisRight)) {
            val lo = d.yMin ?: 0f
            val hi = d.yMax ?: 1f
            var min = axis.customMinimum ?: (lo - abs(hi - lo) * 0.1f)
            var max = axis.customMaximum ?: (hi + abs(hi - min) * 0.1f)
            if (max <= min) { if (axis.customMaximum == null) max = min + 1f else min = max - 1f }
            axis.computedMinimum = min
            axis.computedMaximum = max
        }
    }

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private fun axisStep(axis: AxisBase, span: Float): Float {
        // Once granularity is set, this stub steps labels by exactly that value. The library uses
        // granularity only as the smallest step and may widen it.
        if (axis.granularityEnabled && axis.granularity > 0f) return axis.granularity
        val raw = span / 5f
        if (raw <= 0f) return 1f
        val magnitude = 10f.pow(floor(log10(raw)))
        val normal = raw / magnitude
        return magnitude * when { normal <= 1f -> 1f; normal <= 2f -> 2f; normal <= 5f -> 5f; else -> 10f }
    }

    private fun positions(from: Float, to: Float, step: Float): List<Float> {
        val out = ArrayList<Float>()
        var v = ceil(from / step - 1e-4f) * step
        while (v <= to + step * 1e-4f && out.size < 1000) { out.add(v); v += step }
        return out
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val d = data
        // Data with no entries also shows the no-data text here. The library shows it only when
        // the data is null.
        if (d == null || d.entryCount == 0) {
            textPaint.color = noDataTextColor
            textPaint.textSize = dp(12f)
            textPaint.textAlign = Paint.Align.CENTER
            canvas.drawText(noDataText, width / 2f, height / 2f, textPaint)
            return
        }
        computeRanges(d)
        val sets = d.sets

        // Offsets around the content area.
        var left = paddingLeft + dp(10f)
        var right = width - paddingRight - dp(10f)
        var top = paddingTop + dp(10f) + topValueRoom(sets)
        var bottom = height - paddingBottom - dp(10f) - dp(extraBottomOffset)
        for (axis in listOf(axisLeft, axisRight)) {
            if (!axis.labelsOn) continue
            textPaint.textSize = dp(axis.textSize)
            val step = axisStep(axis, axis.axisMaximum - axis.axisMinimum)
            val w = positions(axis.axisMinimum, axis.axisMaximum, step).maxOfOrNull { textPaint.measureText(axis.label(it)) } ?: 0f
            if (axis === axisLeft) left += w + dp(4f) else right -= w + dp(4f)
        }
        textPaint.textSize = dp(xAxis.textSize)
        val textHeight = textPaint.fontMetrics.let { it.descent - it.ascent }
        val angle = Math.toRadians(xAxis.labelRotationAngle.toDouble())
        val xStep0 = axisStep(xAxis, visibleRange)
        val xLabelPositions = positions(max(visibleMin, xMin), min(visibleMax, xMax), xStep0)
        val maxLabelWidth = xLabelPositions.maxOfOrNull { textPaint.measureText(xAxis.label(it)) } ?: 0f
        val labelHeight = (maxLabelWidth * abs(sin(angle)) + textHeight * abs(cos(angle))).toFloat()
        val labelFootprint = (maxLabelWidth * abs(cos(angle)) + textHeight * abs(sin(angle))).toFloat()
        if (xAxis.labelsOn) {
            if (xAxis.position == XAxis.XAxisPosition.BOTTOM) bottom -= labelHeight + dp(4f) else top += labelHeight + dp(4f)
        }
        content.set(left, top, max(left + 1f, right), max(top + 1f, bottom))

        if (gridBackgroundOn) {
            fillPaint.color = Color.rgb(240, 240, 240)
            canvas.drawRect(content, fillPaint)
        }

        // Grid and labels of the y axes.
        for (axis in listOf(axisLeft, axisRight)) {
            val step = axisStep(axis, axis.axisMaximum - axis.axisMinimum)
            val ys = positions(axis.axisMinimum, axis.axisMaximum, step)
            if (axis.gridLinesOn) {
                styleLine(Color.rgb(200, 200, 200), 1f, axis.gridDash)
                for (v in ys) { val y = yToPx(v, axis); canvas.drawLine(content.left, y, content.right, y, linePaint) }
            }
            if (axis.axisLineOn) {
                styleLine(Color.GRAY, 1f, axis.axisLineDash)
                val x = if (axis === axisLeft) content.left else content.right
                canvas.drawLine(x, content.top, x, content.bottom, linePaint)
            }
            if (axis.labelsOn) {
                textPaint.textSize = dp(axis.textSize)
                textPaint.color = axis.textColor
                textPaint.textAlign = if (axis === axisLeft) Paint.Align.RIGHT else Paint.Align.LEFT
                val x = if (axis === axisLeft) content.left - dp(4f) else content.right + dp(4f)
                for (v in ys) canvas.drawText(axis.label(v), x, yToPx(v, axis) + textPaint.textSize / 3f, textPaint)
            }
        }

        // Grid, axis line and labels of the x axis; labels are thinned out so they never overlap.
        var xStep = xStep0
        while (content.width() / visibleRange * xStep < labelFootprint + dp(4f) && xStep < visibleRange) xStep *= 2f
        val xs = positions(max(visibleMin, xMin), min(visibleMax, xMax), xStep)
        if (xAxis.gridLinesOn) {
            styleLine(Color.rgb(200, 200, 200), 1f, xAxis.gridDash)
            for (v in xs) { val x = xToPx(v); canvas.drawLine(x, content.top, x, content.bottom, linePaint) }
        }
        val bottomSide = xAxis.position == XAxis.XAxisPosition.BOTTOM
        if (xAxis.axisLineOn) {
            styleLine(Color.GRAY, 1f, xAxis.axisLineDash)
            val y = if (bottomSide) content.bottom else content.top
            canvas.drawLine(content.left, y, content.right, y, linePaint)
        }
        if (xAxis.labelsOn) {
            textPaint.textSize = dp(xAxis.textSize)
            textPaint.color = xAxis.textColor
            for (v in xs) {
                val x = xToPx(v)
                val label = xAxis.label(v)
                canvas.save()
                if (xAxis.labelRotationAngle == 0f) {
                    textPaint.textAlign = Paint.Align.CENTER
                    val y = if (bottomSide) content.bottom + dp(4f) - textPaint.fontMetrics.ascent else content.top - dp(4f) - textPaint.fontMetrics.descent
                    canvas.drawText(label, x, y, textPaint)
                } else {
                    // Rotated about the tick, the text running away from the content.
                    canvas.translate(x, if (bottomSide) content.bottom + dp(4f) else content.top - dp(4f))
                    canvas.rotate(xAxis.labelRotationAngle)
                    val awayFromContent = (xAxis.labelRotationAngle < 0f) == bottomSide
                    textPaint.textAlign = if (awayFromContent) Paint.Align.RIGHT else Paint.Align.LEFT
                    canvas.drawText(label, 0f, textHeight / 3f, textPaint)
                }
                canvas.restore()
            }
        }

        // Data, clipped to the content width.
        canvas.save()
        canvas.clipRect(content.left - dp(1f), 0f, content.right + dp(1f), height.toFloat())
        val zoom = (xMax - xMin) / visibleRange
        drawData(canvas, sets, d.entryCount < maxVisibleValueCount * zoom)
        canvas.restore()

        // Limit lines of both axes.
        for (axis in listOf(axisLeft, axisRight)) {
            for (line in axis.limitLines) {
                styleLine(line.lineColor, line.lineWidth, null)
                val y = yToPx(line.limit, axis)
                if (y >= content.top - 1f && y <= content.bottom + 1f) canvas.drawLine(content.left, y, content.right, y, linePaint)
            }
        }
    }

    private fun styleLine(color: Int, widthDp: Float, dash: FloatArray?) {
        linePaint.color = color
        linePaint.strokeWidth = dp(widthDp)
        linePaint.pathEffect = dash?.let { DashPathEffect(floatArrayOf(dp(it[0]), dp(it[1])), it[2]) }
    }

    /** The text drawn at an entry of set number index: the set's formatter, or the value itself. */
    protected fun valueText(set: DataSet<*>, index: Int, e: Entry): String =
        set.valueFormatter?.getFormattedValue(e.y, e, index, viewPortHandler)
            ?: if (e.y == Math.rint(e.y.toDouble()).toFloat()) e.y.toLong().toString() else String.format("%.1f", e.y)

    /** Entries of a set in x order that fall in the view, cut by the x animation phase. */
    protected fun visibleEntries(set: DataSet<*>): List<Entry> {
        val all = set.entries.sortedBy { it.x }
        val shown = all.take(ceil(all.size * phaseX).toInt())
        return shown.filter { it.x >= visibleMin - 1f && it.x <= visibleMax + 1f }
    }

    // --- touch ---
    private val gestures = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent) = true

        // Without double-tap zoom a tap is handled at once; with it, once it cannot be a double tap.
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            if (!(doubleTapToZoomOn && scaleXOn)) tap(e)
            return true
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            if (doubleTapToZoomOn && scaleXOn) tap(e)
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            // Only x is zoomed by 1.4 here. The library's double tap also zooms y by 1.4 while y
            // scaling is on.
            if (doubleTapToZoomOn && scaleXOn) zoomAround(e.x, 1.4f)
            return true
        }

        // Here the view moves only while the finger drags. The library by default keeps it gliding
        // after a fling.
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (visibleRange >= xMax - xMin || abs(distanceX) < abs(distanceY)) return false
            parent?.requestDisallowInterceptTouchEvent(true)
            viewLeftX = (viewLeftX + distanceX / content.width() * visibleRange).coerceIn(xMin, max(xMin, xMax - visibleRange))
            invalidate()
            return true
        }
    })

    private val scaleGestures = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            if (!scaleXOn) return false
            parent?.requestDisallowInterceptTouchEvent(true)
            zoomAround(detector.focusX, detector.scaleFactor)
            return true
        }
    })

    private fun zoomAround(px: Float, factor: Float) {
        if (data == null || content.width() <= 0f) return
        val focus = pxToX(px)
        val maxRange = min(xMax - xMin, maxVisibleRange)
        val newRange = (visibleRange / factor).coerceIn(min(minVisibleRange, maxRange), maxRange)
        viewLeftX = focus - (focus - viewLeftX) * newRange / visibleRange
        zoomRange = newRange
        visibleRange = newRange
        invalidate()
    }

    private fun tap(e: MotionEvent) {
        performClick()
        select(e.x)
    }

    private fun select(px: Float) {
        val d = data ?: return
        if (!content.contains(px, content.centerY())) return
        val hit = entryAt(pxToX(px), d.sets)
        val h = hit?.let { Highlight(it.second.x, it.second.y, it.first) }
        if (h == null || h == highlighted) {
            highlighted = null
            selectedListener?.onNothingSelected()
        } else {
            highlighted = h
            selectedListener?.onValueSelected(hit.second, h)
        }
        invalidate()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (data == null) return super.onTouchEvent(event)
        scaleGestures.onTouchEvent(event)
        if (!scaleGestures.isInProgress) gestures.onTouchEvent(event)
        return true
    }

    override fun performClick(): Boolean = super.performClick()
}
