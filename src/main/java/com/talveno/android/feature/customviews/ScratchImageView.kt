package com.talveno.android.feature.customviews

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView

/**
 * A cover the user scratches away with a finger to see what lies beneath this view. The cover is
 * drawn from [setScratchBitmap]. The listener hears when a scratch starts and ends and how much of
 * the cover is gone; [reveal] removes the rest and reports [IRevealListener.onRevealed] once.
 */
class ScratchImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    interface IRevealListener {
        fun onRevealed(iv: ScratchImageView?)

        /**
         * @param percent share of the cover scratched away, from 0 to 1
         * @param lastX x of the last touch, in this view's coordinates
         * @param lastY y of the last touch, in this view's coordinates
         */
        fun onRevealPercentChangedListener(siv: ScratchImageView?, percent: Float, lastX: Float, lastY: Float)

        /** A finger went down on the cover. */
        fun onScratchStarted()

        /** The finger left the cover. */
        fun onScratchFinished()
    }

    private var revealListener: IRevealListener? = null
    private var scratchDrawable: BitmapDrawable? = null
    private var coverBitmap: Bitmap? = null
    private var coverCanvas: Canvas? = null
    private val scratchPath = Path()
    private var lastX = 0f
    private var lastY = 0f
    private var revealed = false
    private var scratching = false

    private val erasePaint = Paint().apply {
        isAntiAlias = true
        isDither = true
        color = Color.TRANSPARENT
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
        strokeWidth = STROKE_WIDTH_DP * resources.displayMetrics.density
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }
    private val bitmapPaint = Paint(Paint.DITHER_FLAG)

    fun setRevealListener(listener: IRevealListener?) {
        revealListener = listener
    }

    /**
     * Sets the picture of the cover and draws it anew over the whole view.
     */
    fun setScratchBitmap(drawable: BitmapDrawable?) {
        scratchDrawable = drawable
        revealed = false
        resetCover(width, height)
    }

    /**
     * Removes the whole cover at once.
     */
    fun reveal() {
        coverBitmap?.eraseColor(Color.TRANSPARENT)
        invalidate()
        notifyRevealed()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        resetCover(w, h)
    }

    private fun resetCover(w: Int, h: Int) {
        if (w <= 0 || h <= 0) return
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val drawable = scratchDrawable
        if (drawable != null) {
            drawable.setBounds(0, 0, w, h)
            drawable.draw(canvas)
        } else {
            canvas.drawColor(Color.GRAY)
        }
        if (revealed) bitmap.eraseColor(Color.TRANSPARENT)
        coverBitmap = bitmap
        coverCanvas = canvas
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        coverBitmap?.let { canvas.drawBitmap(it, 0f, 0f, bitmapPaint) }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (coverBitmap == null) return false
        val x = event.x
        val y = event.y
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                if (revealed) return false
                parent?.requestDisallowInterceptTouchEvent(true)
                scratchPath.reset()
                scratchPath.moveTo(x, y)
                lastX = x
                lastY = y
                scratching = true
                revealListener?.onScratchStarted()
            }
            MotionEvent.ACTION_MOVE -> {
                if (!revealed) {
                    // Quadratic segments through the midpoints keep the stroke smooth.
                    scratchPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2)
                    lastX = x
                    lastY = y
                    drawPath()
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (!revealed) {
                    scratchPath.lineTo(x, y)
                    drawPath()
                }
                scratchPath.reset()
                // Reported even when the cover was revealed during the stroke, so whoever
                // started something on onScratchStarted can stop it.
                if (scratching) {
                    scratching = false
                    revealListener?.onScratchFinished()
                }
            }
        }
        return true
    }

    private fun drawPath() {
        coverCanvas?.drawPath(scratchPath, erasePaint)
        invalidate()
        val percent = scratchedPercent()
        revealListener?.onRevealPercentChangedListener(this, percent, lastX, lastY)
    }

    /**
     * Share of transparent pixels in the cover, counted on a grid of every [SAMPLE_STEP]th pixel.
     */
    private fun scratchedPercent(): Float {
        val bitmap = coverBitmap ?: return 0f
        val bounds = Rect(0, 0, bitmap.width, bitmap.height)
        var total = 0
        var clear = 0
        var y = bounds.top
        while (y < bounds.bottom) {
            var x = bounds.left
            while (x < bounds.right) {
                total++
                if (Color.alpha(bitmap.getPixel(x, y)) == 0) clear++
                x += SAMPLE_STEP
            }
            y += SAMPLE_STEP
        }
        return if (total == 0) 0f else clear.toFloat() / total
    }

    private fun notifyRevealed() {
        if (revealed) return
        revealed = true
        revealListener?.onRevealed(this)
    }

    companion object {
        private const val STROKE_WIDTH_DP = 36f
        private const val SAMPLE_STEP = 8
    }
}
