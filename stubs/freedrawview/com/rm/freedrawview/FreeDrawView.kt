// Stand-in for FreeDrawView (com.rm.freedrawview, not served): a view the user draws on with a
// finger; each touch from down to up is one stroke (a tap leaves a dot), kept so the last can be
// undone or all cleared.
package com.rm.freedrawview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class FreeDrawView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : View(context, attrs, defStyle) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        style = Paint.Style.STROKE
        strokeWidth = 4f * resources.displayMetrics.density
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }
    private val paths = ArrayList<Path>()
    private var current: Path? = null
    private var lastX = 0f
    private var lastY = 0f
    private var moved = false
    private var listener: PathDrawnListener? = null

    fun setOnPathDrawnListener(listener: PathDrawnListener?) {
        this.listener = listener
    }

    /** Finished strokes, plus the one being drawn when includeCurrentlyDrawingPath is true. */
    fun getPathCount(includeCurrentlyDrawingPath: Boolean): Int =
        paths.size + if (includeCurrentlyDrawingPath && current != null) 1 else 0

    /** Removes the last finished stroke. */
    fun undoLast() {
        if (paths.isNotEmpty()) {
            paths.removeAt(paths.lastIndex)
            invalidate()
        }
    }

    /** Removes every stroke. */
    fun clearDraw() {
        paths.clear()
        current = null
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        paths.forEach { canvas.drawPath(it, paint) }
        current?.let { canvas.drawPath(it, paint) }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        val x = event.x
        val y = event.y
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Strokes must not turn into scrolls of a surrounding list.
                parent?.requestDisallowInterceptTouchEvent(true)
                current = Path().apply { moveTo(x, y) }
                lastX = x; lastY = y; moved = false
                listener?.onPathStart()
            }
            MotionEvent.ACTION_MOVE -> {
                val path = current ?: return true
                path.quadTo(lastX, lastY, (x + lastX) / 2f, (y + lastY) / 2f)
                lastX = x; lastY = y; moved = true
            }
            MotionEvent.ACTION_UP -> {
                val path = current ?: return true
                if (moved) path.lineTo(x, y) else path.lineTo(x + 0.1f, y + 0.1f)
                paths.add(path)
                current = null
                listener?.onNewPathDrawn()
            }
            MotionEvent.ACTION_CANCEL -> current = null
        }
        invalidate()
        return true
    }
}
