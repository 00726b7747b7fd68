// Stand-in for CalendarView (com.kizitonwose.calendarview, not served): a horizontally paged list of
// months, each an optional header and a grid of weeks of day cells. The cells and the header are
// inflated from the layouts named by the cv_dayViewResource and cv_monthHeaderResource attributes
// (or dayViewResource / monthHeaderResource) and filled by dayBinder and monthHeaderBinder.
package com.kizitonwose.calendarview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.kizitonwose.calendarview.model.CalendarDay
import com.kizitonwose.calendarview.model.CalendarMonth
import com.kizitonwose.calendarview.model.DayOwner
import com.kizitonwose.calendarview.ui.DayBinder
import com.kizitonwose.calendarview.ui.MonthHeaderFooterBinder
import com.kizitonwose.calendarview.ui.ViewContainer
import org.threeten.bp.DayOfWeek
import org.threeten.bp.YearMonth

class CalendarView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    /** Layout of a day cell. */
    var dayViewResource = 0
        set(value) { field = value; adapter?.notifyDataSetChanged() }

    /** Layout of a month header; 0 shows no header. */
    var monthHeaderResource = 0
        set(value) { field = value; adapter?.notifyDataSetChanged() }

    var dayBinder: DayBinder<*>? = null
        set(value) { field = value; adapter?.notifyDataSetChanged() }

    var monthHeaderBinder: MonthHeaderFooterBinder<*>? = null
        set(value) { field = value; adapter?.notifyDataSetChanged() }

    private var monthScrollListener: ((CalendarMonth) -> Unit)? = null
    private var months: List<CalendarMonth> = emptyList()
    private var lastReported: YearMonth? = null
    private val linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

    init {
        // Library code has no styleable of its own, so the layout attributes are read by name.
        if (attrs != null) {
            for (i in 0 until attrs.attributeCount) {
                when (attrs.getAttributeName(i)) {
                    "cv_dayViewResource" -> dayViewResource = attrs.getAttributeResourceValue(i, 0)
                    "cv_monthHeaderResource" -> monthHeaderResource = attrs.getAttributeResourceValue(i, 0)
                }
            }
        }
        // In this stub the month list is always horizontal and snaps one month per page. In the
        // CalendarView library, orientation and scroll mode come from attributes, and by default
        // the months scroll vertically and continuously.
        layoutManager = linearLayoutManager
        PagerSnapHelper().attachToRecyclerView(this)
        adapter = MonthAdapter()
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == SCROLL_STATE_IDLE) reportVisibleMonth()
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (scrollState == SCROLL_STATE_IDLE) reportVisibleMonth()
            }
        })
    }

    /** Called with the month shown each time scrolling settles on another month. */
    fun setMonthScrollListener(listener: (CalendarMonth) -> Unit) {
        monthScrollListener = listener
    }

    /** Shows the months from startMonth to endMonth, weeks starting on firstDayOfWeek. */
    fun setup(startMonth: YearMonth, endMonth: YearMonth, firstDayOfWeek: DayOfWeek) {
        val list = ArrayList<CalendarMonth>()
        var m = startMonth
        while (!m.isAfter(endMonth)) {
            list.add(buildMonth(m, firstDayOfWeek))
            m = m.plusMonths(1)
        }
        months = list
        lastReported = null
        adapter?.notifyDataSetChanged()
        post { reportVisibleMonth() }
    }

    private fun buildMonth(month: YearMonth, firstDayOfWeek: DayOfWeek): CalendarMonth {
        val first = month.atDay(1)
        val lead = (first.dayOfWeek.value - firstDayOfWeek.value + 7) % 7
        var date = first.minusDays(lead.toLong())
        val weeks = ArrayList<List<CalendarDay>>()
        // Rows run until the month's last day; the last row is filled with days of the next month.
        while (!date.isAfter(month.atEndOfMonth())) {
            weeks.add((0 until 7).map {
                val day = date.plusDays(it.toLong())
                val owner = when {
                    day.isBefore(first) -> DayOwner.PREVIOUS_MONTH
                    day.isAfter(month.atEndOfMonth()) -> DayOwner.NEXT_MONTH
                    else -> DayOwner.THIS_MONTH
                }
                CalendarDay(day, owner)
            })
            date = date.plusDays(7)
        }
        return CalendarMonth(month, weeks)
    }

    fun scrollToMonth(month: YearMonth) {
        val i = months.indexOfFirst { it.yearMonth == month }
        if (i < 0) return
        linearLayoutManager.scrollToPositionWithOffset(i, 0)
        post { reportVisibleMonth() }
    }

    fun smoothScrollToMonth(month: YearMonth) {
        val i = months.indexOfFirst { it.yearMonth == month }
        if (i >= 0) smoothScrollToPosition(i)
    }

    /** Rebinds every day and header, e.g. after the data they show changed. */
    fun notifyCalendarChanged() {
        adapter?.notifyDataSetChanged()
    }

    private fun visiblePosition(first: Boolean): Int {
        val complete = if (first) linearLayoutManager.findFirstCompletelyVisibleItemPosition()
        else linearLayoutManager.findLastCompletelyVisibleItemPosition()
        if (complete != NO_POSITION) return complete
        return if (first) linearLayoutManager.findFirstVisibleItemPosition() else linearLayoutManager.findLastVisibleItemPosition()
    }

    fun findFirstVisibleMonth(): CalendarMonth? = months.getOrNull(visiblePosition(true))

    fun findLastVisibleMonth(): CalendarMonth? = months.getOrNull(visiblePosition(false))

    /** The first day cell of the first month shown (it may belong to the month before). */
    fun findFirstVisibleDay(): CalendarDay? = findFirstVisibleMonth()?.weekDays?.firstOrNull()?.firstOrNull()

    /** The last day cell of the last month shown (it may belong to the month after). */
    fun findLastVisibleDay(): CalendarDay? = findLastVisibleMonth()?.weekDays?.lastOrNull()?.lastOrNull()

    private fun reportVisibleMonth() {
        val month = findFirstVisibleMonth() ?: return
        if (month.yearMonth == lastReported) return
        lastReported = month.yearMonth
        monthScrollListener?.invoke(month)
    }

    /** A day cell: as wide as a seventh of the month, as tall as its layout asks or else square. */
    private class DayCell(context: Context) : FrameLayout(context) {
        var container: ViewContainer? = null
        var containerBinder: DayBinder<*>? = null

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            val asked = getChildAt(0)?.layoutParams?.height ?: 0
            val height = if (asked > 0) asked else MeasureSpec.getSize(widthMeasureSpec)
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
        }
    }

    private inner class MonthHolder(val root: LinearLayout) : ViewHolder(root) {
        var header: View? = null
        var headerContainer: ViewContainer? = null
        var headerBinder: MonthHeaderFooterBinder<*>? = null
        val rows = ArrayList<LinearLayout>()
        val cells = ArrayList<DayCell>()
    }

    private inner class MonthAdapter : Adapter<MonthHolder>() {
        override fun getItemCount() = months.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MonthHolder {
            check(dayViewResource != 0) { "CalendarView needs a day layout (cv_dayViewResource)" }
            val inflater = LayoutInflater.from(context)
            val root = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            }
            val holder = MonthHolder(root)
            if (monthHeaderResource != 0) {
                holder.header = inflater.inflate(monthHeaderResource, root, false).also { root.addView(it) }
            }
            repeat(6) {
                val row = LinearLayout(context)
                repeat(7) {
                    val cell = DayCell(context)
                    cell.addView(inflater.inflate(dayViewResource, cell, false))
                    row.addView(cell, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
                    holder.cells.add(cell)
                }
                root.addView(row, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
                holder.rows.add(row)
            }
            return holder
        }

        @Suppress("UNCHECKED_CAST")
        override fun onBindViewHolder(holder: MonthHolder, position: Int) {
            val month = months[position]
            val headerView = holder.header
            val headerBinder = monthHeaderBinder as MonthHeaderFooterBinder<ViewContainer>?
            if (headerView != null && headerBinder != null) {
                if (holder.headerBinder !== headerBinder) {
                    holder.headerContainer = headerBinder.create(headerView)
                    holder.headerBinder = headerBinder
                }
                headerBinder.bind(holder.headerContainer!!, month)
            }
            val binder = dayBinder as DayBinder<ViewContainer>?
            holder.rows.forEachIndexed { r, row ->
                val week = month.weekDays.getOrNull(r)
                row.visibility = if (week == null) View.GONE else View.VISIBLE
                if (week == null || binder == null) return@forEachIndexed
                week.forEachIndexed { c, day ->
                    val cell = holder.cells[r * 7 + c]
                    if (cell.containerBinder !== binder) {
                        cell.container = binder.create(cell.getChildAt(0))
                        cell.containerBinder = binder
                    }
                    binder.bind(cell.container!!, day)
                }
            }
        }
    }
}
