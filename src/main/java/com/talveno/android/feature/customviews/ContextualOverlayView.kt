/*
 * Dims the area this overlay covers and cuts a rounded, padded hole around one target view, then
 * places an inflated message box above or below that hole. setText fills in the message, the
 * optional icon and the OK button, and stores the gravity. setTarget reads that gravity, so
 * setText should be called first, and the message container should already have been laid out.
 * setTarget stores the target and the hole rectangle used by onDraw and onTouchEvent, then calls
 * invalidate to redraw. Touches on the target fall through to the views beneath; the overlay
 * consumes every other touch.
 */
package com.talveno.android.feature.customviews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes

import com.talveno.android.R
import com.talveno.android.utils.cancelAllAnimation
import com.talveno.android.utils.startBouncingAnimation
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toVisibleVisibility

import timber.log.Timber

class ContextualOverlayView : FrameLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttrs: Int) : super(
        context, attrs, defStyleAttrs
    )

    /**
     * Hole rectangle in this view's own coordinates. It stays null until setTarget runs, and while
     * it is null onDraw dims everything.
     */
    private var focusArea: RectF? = null
    private var targetView: View? = null
    private var messageGravity = TargetMessageGravity.TOP

    /**
     * Compares raw screen coordinates with the target's on-screen bounds. The inequalities are
     * strict, so a touch exactly on an edge counts as outside. Returning false inside the target
     * leaves the event unconsumed, so it can reach the view beneath; returning true anywhere else
     * blocks the touch.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event != null) {
            targetView?.apply {
                val viewScreenLocation = IntArray(2)
                getLocationOnScreen(viewScreenLocation)
                if (viewScreenLocation[0] < event.rawX && event.rawX < viewScreenLocation[0] + width) {
                    if (viewScreenLocation[1] < event.rawY && event.rawY < viewScreenLocation[1] + height) {
                        Timber.d("TOUCHING VIEW UNDERNEATH")
                        return false
                    }
                }
            }
        }
        return true
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        Timber.d("DRAWING")
        val background = Paint()
        background.color = Color.parseColor("#99000000")


        canvas?.drawPaint(background)
        // After the fill, the same paint switches to CLEAR, so the rounded rectangle erases the
        // dim layer and leaves a transparent hole with 50px corner radii.
        background.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        focusArea?.let {
            canvas?.drawRoundRect(it, 50f, 50f, background)
        }

    }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_contextual_overlay, this, true)
        // The software layer lets CLEAR erase this view's own pixels to transparency.
        // setWillNotDraw(false) is needed because a FrameLayout otherwise skips onDraw.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        setWillNotDraw(false)
    }

    fun setTarget(view: View) {
        val paddingInPx = resources.getDimension(R.dimen.space_small)

        val viewScreenLocation = IntArray(2)
        view.getLocationInWindow(viewScreenLocation)

        val rootViewScreenLocation = IntArray(2)
        getLocationInWindow(rootViewScreenLocation)


        targetView = view
        // The target's offset relative to this view, grown by the padding on every side. For
        // example, a target at window x 100 with width 200, an overlay at x 0 and padding 8 give
        // left 92 and right 308.
        focusArea = RectF(
            viewScreenLocation[0] - rootViewScreenLocation[0].toFloat() - paddingInPx,
            viewScreenLocation[1] - rootViewScreenLocation[1].toFloat() - paddingInPx,
            viewScreenLocation[0] - rootViewScreenLocation[0] + view.width + paddingInPx,
            viewScreenLocation[1] - rootViewScreenLocation[1] + view.height + paddingInPx
        )
        // TOP sets the container's y so that its bottom sits two paddings above the target, using
        // the container's current measured height. BOTTOM puts its top two paddings below the
        // target's bottom. MIDDLE leaves the container where it is.
        when (messageGravity) {
            TargetMessageGravity.TOP -> {
                rootView.findViewById<FrameLayout>(R.id.messageContainer).y =
                    viewScreenLocation[1] - rootViewScreenLocation[1] - paddingInPx * 2 - rootView.findViewById<FrameLayout>(
                        R.id.messageContainer
                    ).height
            }
            TargetMessageGravity.BOTTOM -> {
                rootView.findViewById<FrameLayout>(R.id.messageContainer).y =
                    viewScreenLocation[1] - rootViewScreenLocation[1] + paddingInPx * 2 + view.height
            }
            TargetMessageGravity.MIDDLE -> {
            }
        }

        invalidate()
    }

    fun setText(
        message: String,
        messageGravity: TargetMessageGravity,
        showOkBtn: Boolean = false,
        @DrawableRes iconResId: Int? = null
    ) {
        rootView.findViewById<TextView>(R.id.overlayMessageTv).text = message
        this.messageGravity = messageGravity
        if (iconResId != null) {
            rootView.findViewById<ImageView>(R.id.messageIconIv).toVisibleVisibility()
            rootView.findViewById<ImageView>(R.id.messageIconIv).setImageResource(iconResId)
        } else {
            rootView.findViewById<ImageView>(R.id.messageIconIv).toGoneVisibility()
        }
        if (showOkBtn) {
            findViewById<Button>(R.id.okBtn).toVisibleVisibility()
            findViewById<Button>(R.id.okBtn).startBouncingAnimation()
        } else {
            findViewById<Button>(R.id.okBtn).toGoneVisibility()
            findViewById<Button>(R.id.okBtn).cancelAllAnimation()
        }
        // piquito is aligned to the container edge nearest the target: the bottom edge when the
        // message sits above the target, the top edge when it sits below.
        when (messageGravity) {
            TargetMessageGravity.TOP -> {
                val layoutParams = rootView.findViewById<View>(R.id.piquito).layoutParams
                (layoutParams as LayoutParams).gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            }
            TargetMessageGravity.BOTTOM -> {
                val layoutParams = rootView.findViewById<View>(R.id.piquito).layoutParams
                (layoutParams as LayoutParams).gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            }
            TargetMessageGravity.MIDDLE -> {
            }

        }
    }
}
