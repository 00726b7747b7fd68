// Stand-in for SegmentedControl (segmented_control.widget.custom.android.com.segmentedcontrol, not
// served): segments showing their data's text, in rows of columnCount columns (one row when unset);
// tapping a segment selects it (only one at a time) and tells the listeners.
package segmented_control.widget.custom.android.com.segmentedcontrol

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

class SegmentedControl<D> @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    private val segments = ArrayList<SegmentViewHolder<D>>()
    private val listeners = ArrayList<OnSegmentSelectedListener<D>>()
    private var columnCount = 0
    private var pendingColumnCount = 0

    /** Position of the selected segment, or -1 when none is selected. */
    var lastSelectedAbsolutePosition = -1
        private set

    private val accent: Int = TypedValue().let {
        if (context.theme.resolveAttribute(android.R.attr.colorAccent, it, true) && it.type >= TypedValue.TYPE_FIRST_COLOR_INT) it.data
        else Color.rgb(0, 133, 119)
    }

    init {
        orientation = VERTICAL
    }

    fun addOnSegmentSelectListener(listener: OnSegmentSelectedListener<D>) {
        listeners.add(listener)
    }

    /** Columns per row, used from the next notifyConfigIsChanged on; 0 or less puts all segments in one row. */
    fun setColumnCount(count: Int) {
        pendingColumnCount = count
    }

    /** Applies the settings given since the last call and lays the segments out again. */
    fun notifyConfigIsChanged() {
        columnCount = pendingColumnCount
        layoutSegments()
    }

    fun addSegments(data: List<D>) {
        data.forEach { d ->
            val position = segments.size
            val view = TextView(context).apply {
                text = d.toString()
                gravity = Gravity.CENTER
                val pad = (10 * resources.displayMetrics.density).toInt()
                setPadding(pad, pad, pad, pad)
            }
            val holder = SegmentViewHolder(view, d, position)
            view.setOnClickListener { select(position) }
            segments.add(holder)
            style(holder)
        }
        layoutSegments()
    }

    fun size(): Int = segments.size

    /** Selects the segment at position, as a tap on it would. */
    fun setSelectedSegment(position: Int) = select(position)

    private fun select(position: Int) {
        val holder = segments.getOrNull(position) ?: return
        if (position == lastSelectedAbsolutePosition) {
            listeners.forEach { it.onSegmentSelected(holder, true, true) }
            return
        }
        segments.getOrNull(lastSelectedAbsolutePosition)?.let { old ->
            old.isSelected = false
            style(old)
            listeners.forEach { it.onSegmentSelected(old, false, false) }
        }
        holder.isSelected = true
        lastSelectedAbsolutePosition = position
        style(holder)
        listeners.forEach { it.onSegmentSelected(holder, true, false) }
    }

    private fun style(holder: SegmentViewHolder<D>) {
        val density = resources.displayMetrics.density
        holder.sectionView.background = GradientDrawable().apply {
            cornerRadius = 4 * density
            setStroke((1 * density).toInt().coerceAtLeast(1), accent)
            color = ColorStateList.valueOf(if (holder.isSelected) accent else Color.WHITE)
        }
        holder.sectionView.setTextColor(if (holder.isSelected) Color.WHITE else accent)
    }

    private fun layoutSegments() {
        rows().forEach { it.removeAllViews() }
        removeAllViews()
        val perRow = if (columnCount > 0) columnCount else segments.size.coerceAtLeast(1)
        segments.chunked(perRow).forEach { chunk ->
            val row = LinearLayout(context).apply { orientation = HORIZONTAL }
            chunk.forEach { holder ->
                row.addView(holder.sectionView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            }
            // A short last row keeps the same segment width as the others.
            repeat(perRow - chunk.size) { row.addView(android.view.View(context), LayoutParams(0, 0, 1f)) }
            addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
    }

    private fun rows() = (0 until childCount).mapNotNull { getChildAt(it) as? LinearLayout }
}
