// Stand-in for PhotoView (com.github.chrisbanes.photoview, not served): an ImageView that shows its
// image fitted to the view and lets the user pinch to zoom (1x-4x), drag the zoomed image, and
// double-tap to zoom in or back out.
package com.github.chrisbanes.photoview

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

class PhotoView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : AppCompatImageView(context, attrs, defStyle) {

    private val baseMatrix = Matrix()
    private val zoomMatrix = Matrix()
    private val drawMatrix = Matrix()
    private var zoom = 1f

    /** False while the ImageView constructor runs, which may already set a drawable. */
    private var ready = false

    init {
        scaleType = ScaleType.MATRIX
        ready = true
        fit()
    }

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            zoomBy(detector.scaleFactor, detector.focusX, detector.focusY)
            return true
        }
    })

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent) = true

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (zoom <= 1f) return false
            zoomMatrix.postTranslate(-distanceX, -distanceY)
            update()
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            // Double-tap here toggles between 1x and 2.5x. PhotoView by default steps from 1x to
            // 1.75x to 3x and then back to 1x.
            if (zoom > 1f) zoomBy(1f / zoom, e.x, e.y) else zoomBy(2.5f, e.x, e.y)
            return true
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean = performClick()
    })

    private fun zoomBy(factor: Float, x: Float, y: Float) {
        // Zoom is held between 1x and 4x. PhotoView's default maximum scale is 3x.
        val f = (zoom * factor).coerceIn(1f, 4f) / zoom
        zoom *= f
        zoomMatrix.postScale(f, f, x, y)
        update()
    }

    /** Recomputes the fitted matrix for the current drawable and view size, keeping the image centred. */
    private fun fit() {
        if (!ready) return
        val d = drawable ?: return
        if (width == 0 || height == 0 || d.intrinsicWidth <= 0 || d.intrinsicHeight <= 0) return
        baseMatrix.setRectToRect(
            RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat()),
            RectF(0f, 0f, width.toFloat(), height.toFloat()),
            Matrix.ScaleToFit.CENTER
        )
        zoomMatrix.reset()
        zoom = 1f
        update()
    }

    /** Applies the zoom, keeping the image from being dragged away from the view's edges. */
    private fun update() {
        if (!ready) return
        val d = drawable ?: return
        drawMatrix.set(baseMatrix)
        drawMatrix.postConcat(zoomMatrix)
        val r = RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat())
        drawMatrix.mapRect(r)
        val dx = when {
            r.width() <= width -> (width - r.width()) / 2f - r.left
            r.left > 0 -> -r.left
            r.right < width -> width - r.right
            else -> 0f
        }
        val dy = when {
            r.height() <= height -> (height - r.height()) / 2f - r.top
            r.top > 0 -> -r.top
            r.bottom < height -> height - r.bottom
            else -> 0f
        }
        zoomMatrix.postTranslate(dx, dy)
        drawMatrix.postTranslate(dx, dy)
        imageMatrix = drawMatrix
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        fit()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        fit()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (drawable == null) return super.onTouchEvent(event)
        scaleDetector.onTouchEvent(event)
        if (!scaleDetector.isInProgress) gestureDetector.onTouchEvent(event)
        // While the image is zoomed, this view keeps the gesture from its parent on every move.
        // PhotoView by default lets the parent intercept once the image has been dragged to an
        // edge.
        if (zoom > 1f) parent?.requestDisallowInterceptTouchEvent(true)
        return true
    }

    override fun performClick(): Boolean = super.performClick()
}
