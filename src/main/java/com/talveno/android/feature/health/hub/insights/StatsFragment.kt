/*
 * Shows statistics for the current insights type: two ranked lists and a line chart of percentage
 * values, with a spinner that switches between a 7-day and a 30-day period. onAttach injects the
 * factory, and onCreateView then uses it to get an activity-scoped InsightsViewModel before
 * setupViews binds the views and subscribes to it. Picking a spinner entry pushes a PeriodMode
 * into the view model and shows the progress bar. Each stats emission hides the bar and rebuilds
 * both lists and the chart, each in its own try block so one failure is reported to analytics
 * without stopping the others. Both lists keep their expand or collapse state as Boolean view
 * tags.
 */
package com.talveno.android.feature.health.hub.insights

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.TaskType
import com.talveno.android.data.models.UserStatistics
import com.talveno.android.feature.common.base.BaseFragment
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.utils.toFormat
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toInvisibleVisibility
import com.talveno.android.utils.toVisibleVisibility
import javax.inject.Inject
import me.zhanghai.android.materialprogressbar.MaterialProgressBar
import org.threeten.bp.LocalDate
import timber.log.Timber

class StatsFragment : BaseFragment() {

    /**
     * Set in onCreateView through requireActivity(), so the instance belongs to the host activity
     * rather than this fragment, and setupViews relies on it already being assigned.
     */
    lateinit var insightsViewModel: InsightsViewModel

    /**
     * Filled by the inject call in onAttach, which runs before onCreateView reads it.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_stats, container, false)
        insightsViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory)
            .get(InsightsViewModel::class.java)
        // Must come after insightsViewModel is assigned, because setupViews and
        // setupDateRangesSpinner subscribe to its LiveData.
        setupViews(rootView)
        return rootView
    }

    /**
     * These views are bound in setupViews, so using them before onCreateView has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dateRangeSpinner: Spinner
    private lateinit var horizontalProgressBar: MaterialProgressBar
    private lateinit var myInsightTv: TextView
    private lateinit var rankingByDayBtn: LinearLayout
    private lateinit var rankingByDayContainer: ViewGroup
    private lateinit var rankingByMedBtn: LinearLayout
    private lateinit var rankingByMedContainer: ViewGroup
    private lateinit var rankingByActionTv: TextView
    private lateinit var lineChart: LineChart
    private lateinit var adheranceRateTv: TextView

    private fun setupViews(rootView: View) {
        horizontalProgressBar = rootView.findViewById(R.id.horizontalProgressBar)
        myInsightTv = rootView.findViewById(R.id.myInsightTv)
        rankingByActionTv = rootView.findViewById(R.id.rankingByActionTv)
        adheranceRateTv = rootView.findViewById(R.id.adheranceRateTv)
        dateRangeSpinner = rootView.findViewById(R.id.dateRangeSpinner)
        rankingByDayBtn = rootView.findViewById(R.id.rankingByDayBtn)
        rankingByDayContainer = rootView.findViewById(R.id.rankingByDayContainer)
        rankingByMedBtn = rootView.findViewById(R.id.rankingByMedBtn)
        rankingByMedContainer = rootView.findViewById(R.id.rankingByMedContainer)
        lineChart = rootView.findViewById(R.id.lineChart)
        // Shown while lineChart.data is null, which setupLineChart leaves in place whenever there
        // are no points.
        lineChart.setNoDataText(getString(R.string.not_enough_data_yet))
        setupDateRangesSpinner()

        /** Observe data **/
        insightsViewModel.getStats().observe(viewLifecycleOwner) {
            // The observer is tied to viewLifecycleOwner, so it stops when the view is destroyed
            // and starts again with a new view.
            this.onNewStats(it)
        }
    }

    private fun setupDateRangesSpinner() {
        // Ranges end yesterday and count that day, so subtracting period - 1 gives period days in
        // total. If WEEK.period is 7 and today is 10 Mar, the first label reads 03 Mar - 09 Mar.
        val mostRecentDate = LocalDate.now().minusDays(1)
        val dateSevenDaysAgo = mostRecentDate.minusDays(PeriodMode.WEEK.period - 1)
        val dateThirtyDaysAgo = mostRecentDate.minusDays(PeriodMode.MONTH.period - 1)
        val sevenDaysAgoFormatted = dateSevenDaysAgo.toFormat("dd MMM")
        val mostRecentFormatted = mostRecentDate.toFormat("dd MMM")
        val thirtyDaysAgoFormatted = dateThirtyDaysAgo.toFormat("dd MMM")
        val sevenDayRangeFormatted = "$sevenDaysAgoFormatted - $mostRecentFormatted"
        val thirtyDayRangeFormatted = "$thirtyDaysAgoFormatted - $mostRecentFormatted"
        // Entry order matters: position 0 is the 7-day range and position 1 is the 30-day range,
        // which is what onItemSelected maps on.
        val adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item,
            arrayOf(sevenDayRangeFormatted, thirtyDayRangeFormatted))
        adapter.setDropDownViewResource(
            android.R.layout.simple_spinner_dropdown_item)
        dateRangeSpinner.adapter = adapter
        // Android's Spinner also calls onItemSelected for its first selection, so the initial
        // period mode is pushed without any user action.
        dateRangeSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Any position other than 0 counts as MONTH.
                val mode = if (position == 0) PeriodMode.WEEK else PeriodMode.MONTH
                // Stays visible until the next stats emission reaches onNewStats.
                horizontalProgressBar.toVisibleVisibility()
                insightsViewModel.setPeriodMode(mode)
            }

            // Nothing to do; the last chosen mode stays in effect.
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        }

        // Each type change relabels the headings and shows the progress bar until new stats
        // arrive.
        insightsViewModel.getInsightsType().observe(viewLifecycleOwner) {
            this.onInsightsTypeChange(it)
        }
    }

    private fun onInsightsTypeChange(type: TaskType) {
        horizontalProgressBar.toVisibleVisibility()
        updateLabels(type)
    }

    /**
     * Hides the progress bar, then either redraws the lists, chart and rate from a successful
     * response or shows its message. Each of the three redraws has its own catch, so a bad ranking
     * list still lets the chart draw.
     */
    private fun onNewStats(newUserStats: ApiResponse<UserStatistics>) {
        // Hidden before the success check, so a failed response also clears the loading state.
        horizontalProgressBar.toInvisibleVisibility()
        Timber.d("New stats: $newUserStats")
        if (newUserStats.isSuccess) {
            try {
                setupRankingByDay(newUserStats.data?.task?.rankingByDay)
            } catch (ex: Exception) {
                AnalyticsHelper.trackEvent(AnalyticsEvents.INTERNAL_ERROR,
                    hashMapOf(
                        AnalyticsProperty.ERROR_TITLE to "Insights: Setup Ranking By day",
                        AnalyticsProperty.ERROR_DETAIL to (ex.message ?: "")
                    )
                )
            }
            try {
                setupRankingByAction(newUserStats.data?.task?.rankingByAction)
            } catch (ex: Exception) {
                AnalyticsHelper.trackEvent(AnalyticsEvents.INTERNAL_ERROR,
                    hashMapOf(
                        AnalyticsProperty.ERROR_TITLE to "Insights: Setup Ranking By Med",
                        AnalyticsProperty.ERROR_DETAIL to (ex.message ?: "")
                    )
                )
            }
            try {
                Timber.w("Stuff for chart: ${newUserStats.data?.task?.datesAdherence}")
                setupChartData(newUserStats.data)
            } catch (ex: Exception) {
                AnalyticsHelper.trackEvent(AnalyticsEvents.INTERNAL_ERROR,
                    hashMapOf(
                        AnalyticsProperty.ERROR_TITLE to "Insights: Setup Chart Data",
                        AnalyticsProperty.ERROR_DETAIL to (ex.message ?: "")
                    )
                )
            }
        } else {
            // On failure, lists and chart keep whatever the last successful response drew.
            showMessage(message = newUserStats.message)
        }
    }

    /**
     * Builds both headings as a localized prefix plus the type's localized title, using the plural
     * form for the first heading.
     */
    private fun updateLabels(type: TaskType) {
        myInsightTv.text =
            "${getString(R.string.my_plural)} ${getString(type.getPluralTitle(true))}"
        rankingByActionTv.text = "${getString(R.string.ranking_by)} ${getString(type.title)}"
    }

    /**
     * Injection has to happen here, before onCreateView needs viewModelFactory.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity().application as TalveNoApplication).appComponent.inject(this)
    }

    /**
     * Rebuilds the by-day list, one row per pair. Each row shows the 1-based rank, the label, and
     * the value as both progress and percent text. The top row shows a trophy instead of its
     * number. Rows 0, 1 and the last row are tagged true and stay visible, and all others are
     * tagged false and hidden. With 5 pairs, rows 0, 1 and 4 show and rows 2 and 3 are hidden. A
     * null list leaves the container empty.
     */
    private fun setupRankingByDay(dayRank: List<Pair<String, Int>>?) {
        val thisFragment = this
        // Clears the rows from the previous emission so they don't pile up.
        rankingByDayContainer.removeAllViews()
        dayRank?.forEachIndexed { index, pair ->
            val view = LayoutInflater.from(requireContext())
                .inflate(R.layout.row_insight_ranking, rankingByDayContainer, false)
            view.findViewById<TextView>(R.id.rankTv).text = "${index + 1}"
            view.findViewById<TextView>(R.id.labelTv).text = pair.first
            view.findViewById<ProgressBar>(R.id.rankProgressBar).progress = pair.second
            view.findViewById<TextView>(R.id.percentageTv).text = "${pair.second}%"
            if (index == 0) {
                view.findViewById<TextView>(R.id.rankTv).toGoneVisibility()
                view.findViewById<ImageView>(R.id.trophyIv).toVisibleVisibility()
            }
            // With one or two pairs, every row meets one of these tests and stays visible.
            if (index == 0 || index == 1 || index == dayRank.size - 1) {
                view.tag = true
            } else {
                view.tag = false
                view.toGoneVisibility()
            }
            // Tapping any row toggles the whole list, the same as tapping the button.
            view.setOnClickListener {
                thisFragment.expandCollapseList(thisFragment.rankingByDayContainer)
            }
            rankingByDayContainer.addView(view)
        }
        rankingByDayBtn.setOnClickListener {
            expandCollapseList(rankingByDayContainer)
        }
        // Resets the list to collapsed on each rebuild; expandCollapseList casts this tag to
        // Boolean, so it must be set before any click can reach it.
        rankingByDayContainer.tag = false
    }

    /**
     * Works like setupRankingByDay, but uses the action ranking and the rankingByMed views.
     */
    private fun setupRankingByAction(actionRank: List<Pair<String, Int>>?) {
        val thisFragment = this
        rankingByMedContainer.removeAllViews()
        actionRank?.forEachIndexed { index, pair ->
            val view = LayoutInflater.from(requireContext())
                .inflate(R.layout.row_insight_ranking, rankingByMedContainer, false)
            view.findViewById<TextView>(R.id.rankTv).text = "${index + 1}"
            view.findViewById<TextView>(R.id.labelTv).text = pair.first
            view.findViewById<ProgressBar>(R.id.rankProgressBar).progress = pair.second
            view.findViewById<TextView>(R.id.percentageTv).text = "${pair.second}%"
            if (index == 0) {
                view.findViewById<TextView>(R.id.rankTv).toGoneVisibility()
                view.findViewById<ImageView>(R.id.trophyIv).toVisibleVisibility()
            }
            if (index == 0 || index == 1 || index == actionRank.size - 1) {
                view.tag = true
            } else {
                view.tag = false
                view.toGoneVisibility()
            }
            view.setOnClickListener {
                thisFragment.expandCollapseList(thisFragment.rankingByMedContainer)
            }
            rankingByMedContainer.addView(view)
        }
        rankingByMedBtn.setOnClickListener {
            expandCollapseList(rankingByMedContainer)
        }
        rankingByMedContainer.tag = false
    }

    /**
     * Toggles a list. When it is expanded, only rows tagged false are hidden, so the top two and
     * the last row stay. When it is collapsed, every row is shown. It then flips the container tag
     * and marks the matching button selected while the list is expanded.
     */
    private fun expandCollapseList(viewGroup: ViewGroup) {
        // Expects a Boolean tag on the container and on each row, as set by the two setup methods.
        val currentlyExpanded = viewGroup.tag as Boolean
        if (currentlyExpanded) {
            // Hide all rows not marked as always visible
            for (i in 0 until viewGroup.childCount) {
                val isExpanded = viewGroup.getChildAt(i).tag as Boolean
                if (!isExpanded) viewGroup.getChildAt(i).visibility = View.GONE
            }
        } else {
            for (i in 0 until viewGroup.childCount) {
                viewGroup.getChildAt(i).visibility = View.VISIBLE
            }
        }
        viewGroup.tag = !currentlyExpanded
        // Any container other than the by-day one is treated as the by-med container.
        if (viewGroup == rankingByDayContainer) {
            rankingByDayBtn.isSelected = !currentlyExpanded
        } else {
            rankingByMedBtn.isSelected = !currentlyExpanded
        }
    }

    /**
     * Draws the chart from datesAdherence, using an empty list when it is null, and writes the
     * total rate text.
     */
    private fun setupChartData(userStats: UserStatistics?) {
        val pointsToPaint = userStats?.task?.datesAdherence
        Timber.d("TOTAL DAYS: " + pointsToPaint?.size)
        setupLineChart(pointsToPaint ?: listOf())
        val adheranceRate = userStats?.task?.totalAdherenceForType
        // When there is no rate, only the label is shown, with no number or percent sign.
        adheranceRate?.let { adherencePct ->
            adheranceRateTv.text = "${getString(R.string.adherence_rate)} ${adherencePct}%"
        } ?: run {
            adheranceRateTv.text = "${getString(R.string.adherence_rate)}"
        }
    }

    /**
     * Builds one x-axis label per slot and one entry per point, padding on the left so a short
     * series still covers grouping slots. With grouping 7, groupSize 1 and 4 points whose first
     * date is 10 Mar, diff is 3. The padded labels are 07, 08 and 09 Mar, and the entries sit at x
     * 3 to 6. Point dates are read with LocalDate.parse, so they must be ISO dates.
     */
    private fun setupLineChart(points: List<Pair<String, Int>>) {

        val dataEntries = ArrayList<Entry>()
        val labels = ArrayList<String>()
        // Falls back to WEEK when no mode has been set yet.
        val currentPeriod = insightsViewModel.getPeriodMode().value ?: PeriodMode.WEEK
        // Clears old data first, so an empty result shows the no-data text instead of the previous
        // line.
        lineChart.data = null
        // First set up labels for the missing periods if necessary
        val diff = currentPeriod.grouping - points.size
        val dateFormat = getString(R.string.device_date_format_day_month)
        // Padding is added only when there are fewer points than grouping.
        if (diff > 0) {
            // With no points, padding counts back from today.
            var startEmptyLabels = points.firstOrNull()?.let {
                LocalDate.parse(it.first)
            } ?: LocalDate.now()
            startEmptyLabels = startEmptyLabels.minusDays((diff * currentPeriod.groupSize).toLong())
            Timber.d("There are $diff, starting  from $startEmptyLabels")
            for (emptyIndex in 0 until diff) {
                val emptyLabelDate = startEmptyLabels.plusDays(
                    (emptyIndex * currentPeriod.groupSize).toLong())
                labels.add(emptyLabelDate.toFormat(dateFormat))
            }
        }
        points.forEachIndexed { xValue, point -> // The value in the entry is the xAxis graph value
            val realXEntry = xValue.toFloat() + diff
            dataEntries.add(Entry(realXEntry, point.second.toFloat()))
            val labelDate = LocalDate.parse(point.first)
            labels.add(labelDate.toFormat(dateFormat))
        }
        val dataSet = LineDataSet(dataEntries, "")
        dataSet.color = ContextCompat.getColor(requireContext(), R.color.blue)
        dataSet.setCircleColor(ContextCompat.getColor(requireContext(), R.color.blue))
        dataSet.setCircleColorHole(ContextCompat.getColor(requireContext(), R.color.white))
        dataSet.setDrawCircleHole(true)
        dataSet.circleRadius = 6f
        dataSet.circleHoleRadius = 4.5f
        dataSet.lineWidth = dataSet.lineWidth * 1.1f
        dataSet.setDrawValues(false)
        dataSet.isHighlightEnabled = false
        val lineData = LineData(dataSet as ILineDataSet)
        // Left null when there are no entries, so the chart shows its no-data text.
        if (dataEntries.isNotEmpty()) lineChart.data = lineData

        // X Axis
        lineChart.xAxis.setDrawLabels(true)
        lineChart.xAxis.position = XAxis.XAxisPosition.BOTTOM
        // A granularity of 1 keeps axis values on whole numbers, which the formatter uses as label
        // indices.
        lineChart.xAxis.granularity = 1f
        lineChart.xAxis.labelRotationAngle = -45f
        lineChart.extraBottomOffset = 18f
        // Turns an x value into its label, and returns an empty string for any index past the end
        // of labels.
        lineChart.xAxis.valueFormatter = IAxisValueFormatter { value, _ ->
            if (value.toInt() < labels.size) labels[value.toInt()] else ""
        }
        lineChart.xAxis.textSize = 11f
        lineChart.xAxis.setDrawGridLines(false)
        lineChart.xAxis.enableGridDashedLine(15f, 10f, 0f)
        lineChart.xAxis.enableAxisLineDashedLine(15f, 10f, 0f)
        lineChart.xAxis.setDrawAxisLine(false)
        // Starts the axis at 0 so the first padded slot is drawn.
        lineChart.xAxis.axisMinimum = 0f

        // Y axis
        lineChart.axisLeft.setDrawLabels(false)
        lineChart.axisRight.setDrawLabels(false)
        lineChart.axisLeft.setDrawAxisLine(false)
        lineChart.axisRight.setDrawAxisLine(false)
        lineChart.axisLeft.enableGridDashedLine(15f, 10f, 0f)
        lineChart.axisRight.enableGridDashedLine(15f, 10f, 0f)
        // The y axes are fixed from 0 to 100 with grid lines every 25, matching the percentage
        // values.
        lineChart.axisLeft.granularity = 25f
        lineChart.axisRight.granularity = 25f
        lineChart.axisLeft.axisMinimum = 0f
        lineChart.axisLeft.axisMaximum = 100f
        lineChart.axisRight.axisMinimum = 0f
        lineChart.axisRight.axisMaximum = 100f

        // Chart
        lineChart.legend.isEnabled = false
        lineChart.description.isEnabled = false
        // Turns off zoom so the chart always shows every slot.
        lineChart.isScaleEnabled = false
        // Redraws the chart with the new data and axis settings.
        lineChart.invalidate()
    }

    companion object {
        /**
         * Takes no arguments; everything the fragment shows comes from the shared view model.
         */
        @JvmStatic
        fun newInstance(): StatsFragment {
            return StatsFragment()
        }
    }

}
