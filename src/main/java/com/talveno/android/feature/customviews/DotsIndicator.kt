package com.talveno.android.feature.customviews

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.core.graphics.ColorUtils
import androidx.viewpager.widget.ViewPager
import com.talveno.android.R

/**
 * Row of dots, one per page of a [ViewPager]; the dot of the current page is larger and fully
 * opaque. A dot takes its colour from the pager's adapter when it is a [DotsIndicatorAdapter], else
 * from [setColorArray], else white.
 */
class DotsIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Adapters that want their own colour for each page's dot.
     */
    interface DotsIndicatorAdapter {
        fun getColor(position: Int): Int
    }

    private var viewPager: ViewPager? = null
    private var colorArray: IntArray? = null
    private var dotsClickable = true
    private var dotsClickListener: (() -> Unit)? = null

    private val dotSize = resources.getDimensionPixelSize(R.dimen.dot_size)
    private val dotSpacing = resources.getDimensionPixelSize(R.dimen.dot_spacing)
    private val dotStroke = (resources.displayMetrics.density * 1.5f).toInt()

    private val pageChangeListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            refreshDots()
        }
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        setOnClickListener { dotsClickListener?.invoke() }
    }

    fun setViewPager(viewPager: ViewPager) {
        this.viewPager?.removeOnPageChangeListener(pageChangeListener)
        this.viewPager = viewPager
        viewPager.addOnPageChangeListener(pageChangeListener)
        buildDots()
    }

    fun setColorArray(colors: IntArray) {
        colorArray = colors
        refreshDots()
    }

    /**
     * With clickable dots a tap on a dot opens its page; otherwise taps go to the dots click
     * listener.
     */
    fun setDotsClickable(clickable: Boolean) {
        dotsClickable = clickable
        buildDots()
    }

    fun setDotsClickListener(listener: () -> Unit) {
        dotsClickListener = listener
    }

    private fun buildDots() {
        removeAllViews()
        val count = viewPager?.adapter?.count ?: 0
        for (index in 0 until count) {
            val dot = View(context)
            val params = LayoutParams(dotSize, dotSize)
            params.setMargins(dotSpacing, 0, dotSpacing, 0)
            dot.layoutParams = params
            if (dotsClickable) {
                dot.setOnClickListener { viewPager?.setCurrentItem(index, true) }
            } else {
                // Taps fall through to this view, which calls the dots click listener.
                dot.isClickable = false
            }
            addView(dot)
        }
        refreshDots()
    }

    private fun refreshDots() {
        val pager = viewPager ?: return
        val current = pager.currentItem
        for (index in 0 until childCount) {
            val selected = index == current
            val color = colorFor(index)
            val background = GradientDrawable()
            background.shape = GradientDrawable.OVAL
            background.setColor(if (selected) color else ColorUtils.setAlphaComponent(color, 110))
            // The ring keeps the current dot visible on a page of its own colour.
            if (selected) background.setStroke(dotStroke, Color.WHITE)
            val dot = getChildAt(index)
            dot.background = background
            dot.scaleX = if (selected) 1.3f else 1f
            dot.scaleY = if (selected) 1.3f else 1f
        }
    }

    private fun colorFor(position: Int): Int {
        (viewPager?.adapter as? DotsIndicatorAdapter)?.let { return it.getColor(position) }
        colorArray?.let { colors ->
            if (position < colors.size) return colors[position]
        }
        return Color.WHITE
    }
}
