// Stand-in for SwipeDelMenuLayout's SwipeMenuLayout (com.mcxtzhang.swipemenulib, not served): a
// ViewGroup whose first child is the content, as wide as the layout, and whose other children are a
// menu laid out to its right; swiping left (or smoothExpand) slides the menu in, swiping right or
// tapping the content while open slides it out.
package com.mcxtzhang.swipemenulib

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.ViewConfiguration
import android.view.ViewGroup
import kotlin.math.abs
import kotlin.math.max

/**
 * Places the first child at the layout's full width and the other visible children in a row to its
 * right, with their total width kept in menuWidth. It shows that menu by scrolling horizontally
 * between 0 and menuWidth. A horizontal drag past the touch slop follows the finger. On release, a
 * fling faster than 1000 px/s, or else whether more than half the menu shows, picks open or
 * closed, which a 250 ms animation then reaches.
 */
class SwipeMenuLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ViewGroup(context, attrs, defStyle) {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var menuWidth = 0
    private var downX = 0f
    private var downY = 0f
    private var lastX = 0f
    private var dragging = false
    private var velocity: VelocityTracker? = null
    private var animator: ValueAnimator? = null

    override fun generateDefaultLayoutParams() = MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    override fun generateLayoutParams(attrs: AttributeSet?) = MarginLayoutParams(context, attrs)
    override fun generateLayoutParams(p: LayoutParams?) = MarginLayoutParams(p)
    override fun checkLayoutParams(p: LayoutParams?) = p is MarginLayoutParams

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (childCount == 0) return super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val content = getChildAt(0)
        measureChildWithMargins(content, widthMeasureSpec, 0, heightMeasureSpec, 0)
        val lp = content.layoutParams as MarginLayoutParams
        val width = resolveSize(content.measuredWidth + lp.leftMargin + lp.rightMargin + paddingLeft + paddingRight, widthMeasureSpec)
        val height = resolveSize(content.measuredHeight + lp.topMargin + lp.bottomMargin + paddingTop + paddingBottom, heightMeasureSpec)
        // The content fills the layout; the menu items take their own width and the content's height.
        content.measure(
            MeasureSpec.makeMeasureSpec(width - paddingLeft - paddingRight - lp.leftMargin - lp.rightMargin, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height - paddingTop - paddingBottom - lp.topMargin - lp.bottomMargin, MeasureSpec.EXACTLY)
        )
        menuWidth = 0
        for (i in 1 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            val clp = child.layoutParams as MarginLayoutParams
            val childWidth = getChildMeasureSpec(widthMeasureSpec, 0, clp.width)
            child.measure(childWidth, MeasureSpec.makeMeasureSpec(content.measuredHeight, MeasureSpec.EXACTLY))
            menuWidth += child.measuredWidth + clp.leftMargin + clp.rightMargin
        }
        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var x = paddingLeft
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            val lp = child.layoutParams as MarginLayoutParams
            x += lp.leftMargin
            val top = paddingTop + lp.topMargin
            child.layout(x, top, x + child.measuredWidth, top + child.measuredHeight)
            x += child.measuredWidth + lp.rightMargin
        }
    }

    /** Slides the menu fully open. */
    fun smoothExpand() = smoothTo(menuWidth)

    /** Slides the menu closed. */
    fun smoothClose() = smoothTo(0)

    private fun smoothTo(target: Int) {
        animator?.cancel()
        animator = ValueAnimator.ofInt(scrollX, target).apply {
            duration = 250
            addUpdateListener { scrollTo(it.animatedValue as Int, 0) }
            start()
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            // In this stub, a touch here leaves any other row's open menu open, unlike the
            // library, which keeps only one menu open at a time. Its swipe options in attrs, such
            // as disabling the swipe, are not read either.
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x; downY = ev.y; lastX = ev.x; dragging = false
                animator?.cancel()
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = ev.x - downX
                if (abs(dx) > touchSlop && abs(dx) > abs(ev.y - downY)) {
                    dragging = true
                    parent?.requestDisallowInterceptTouchEvent(true)
                    return true
                }
            }
            MotionEvent.ACTION_UP -> {
                // A tap on the content while the menu is open only closes it.
                if (scrollX > 0 && ev.x < width - scrollX) {
                    smoothClose()
                    return true
                }
            }
        }
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (velocity == null) velocity = VelocityTracker.obtain()
        velocity?.addMovement(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> { downX = event.x; lastX = event.x }
            MotionEvent.ACTION_MOVE -> {
                if (!dragging && abs(event.x - downX) > touchSlop) {
                    dragging = true
                    parent?.requestDisallowInterceptTouchEvent(true)
                }
                if (dragging) scrollTo((scrollX + (lastX - event.x)).toInt().coerceIn(0, max(menuWidth, 0)), 0)
                lastX = event.x
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                velocity?.computeCurrentVelocity(1000)
                val vx = velocity?.xVelocity ?: 0f
                when {
                    vx < -1000 -> smoothExpand()
                    vx > 1000 -> smoothClose()
                    scrollX > menuWidth / 2 -> smoothExpand()
                    else -> smoothClose()
                }
                dragging = false
                velocity?.recycle()
                velocity = null
            }
        }
        return true
    }

    override fun onDetachedFromWindow() {
        // A recycled row comes back closed.
        animator?.cancel()
        scrollTo(0, 0)
        super.onDetachedFromWindow()
    }
}
