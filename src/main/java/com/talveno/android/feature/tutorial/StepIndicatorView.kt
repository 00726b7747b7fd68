/*
 * Custom view that draws a horizontal step bar. The width is split into one equal slot per label.
 * Each step draws a connector from the previous slot's centre, a dot, and its label lines beneath.
 * Steps whose index is at most currentStep use the done paint. Both setLabels and the currentStep
 * setter invalidate the view so it redraws.
 */
package com.talveno.android.feature.tutorial

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * The step indicator of the linear tutorial (layout id stepIndicator): one dot per label, joined
 * by a line, with every step up to [currentStep] filled in. Labels may hold "\n" to break under
 * their dot.
 */
class StepIndicatorView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var labels: Array<String> = emptyArray()

    /**
     * Zero-based: 0 fills only the first dot, and any value at or above labels.size fills them
     * all.
     */
    var currentStep: Int = 0
        set(value) {
            field = value
            invalidate()
        }

    private val density = resources.displayMetrics.density
    private val donePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#1E88E5") }
    private val pendingPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#BDBDBD") }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#212121")
        textSize = 10 * density
        textAlign = Paint.Align.CENTER
    }

    fun setLabels(labels: Array<String>) {
        this.labels = labels
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Nothing is drawn until labels are set.
        if (labels.isEmpty()) return
        val radius = 6 * density
        val cy = radius + 2 * density
        val slot = width.toFloat() / labels.size
        for (i in labels.indices) {
            // Example: width 300 with 3 labels gives slot 100 and centres 50, 150 and 250; the
            // connector for step 1 spans x 50 to 150.
            val cx = slot * i + slot / 2
            if (i > 0) {
                // The connector takes the colour of the step it leads into, so the line up to the
                // current dot is filled.
                canvas.drawRect(cx - slot, cy - density, cx, cy + density, if (i <= currentStep) donePaint else pendingPaint)
            }
            canvas.drawCircle(cx, cy, radius, if (i <= currentStep) donePaint else pendingPaint)
            // Line n of a label sits (n + 1.2) text sizes below the bottom of its dot.
            labels[i].split("\n").forEachIndexed { line, text ->
                canvas.drawText(text, cx, cy + radius + textPaint.textSize * (line + 1.2f), textPaint)
            }
        }
    }
}
