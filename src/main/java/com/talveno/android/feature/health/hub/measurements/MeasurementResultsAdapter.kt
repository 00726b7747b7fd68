/*
 * Shows one row per user clinical measurement in a list, each row holding its name, its latest
 * value, unit, date, goal status and a small bar chart of recent results. getView binds a row and
 * sends it one of two ways. Rows with child measurements get a spinner whose selection picks which
 * measurement fills the row. Other rows go straight to setupViewsForMeasurement, which every path
 * uses to fill the value texts and the chart. Clicks on the row or its chart go to
 * onMeasurementSelectedListener with the row's top-level measurement, even when a child is
 * selected in the spinner.
 */
package com.talveno.android.feature.health.hub.measurements

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.HtmlCompat
import com.github.mikephil.charting.charts.BarChart
import com.talveno.android.R
import com.talveno.android.data.models.UserClinicalMeasurementModel
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.GraphUtils
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toStringFormat
import com.talveno.android.utils.toVisibleVisibility
import timber.log.Timber

/**
 * Bar count used both when a new chart is set up and when its data is filled, so the two stay in
 * step.
 */
private const val NUMBER_OF_BARS = 5

class MeasurementResultsAdapter(val measurementResultsList: List<UserClinicalMeasurementModel>, val context: Context): BaseAdapter() {

    /**
     * When null, taps on rows and charts do nothing.
     */
    var onMeasurementSelectedListener: OnMeasurementSelectedListener? = null

    /**
     * Recycled rows keep the chart setup from when they were first inflated, so only new rows go
     * through setupBarChart. Everything else is rebound on every call, so a recycled row shows
     * nothing from its previous item.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        //getting view
        val rowView = convertView
            //If there is no view, inflate it
            ?: LayoutInflater.from(context).inflate(R.layout.row_measurement_result, parent, false).apply {
                //Set bar chart if the view is not recycled
                val chart = findViewById<BarChart>(R.id.userMeasurementsBarChart)
                GraphUtils.setupBarChart(chart, NUMBER_OF_BARS)
            }

        val userMeasurement = measurementResultsList[position]

        rowView.findViewById<TextView>(R.id.measurementNameTv).text = userMeasurement.clinicalMeasurement?.name ?: ""

        // The spinner card is hidden again on rows without children, because a recycled row may
        // have shown it for an earlier item.
        if(userMeasurement.hasChildMeasurements()){
            rowView.findViewById<CardView>(R.id.spinnerContainer).toVisibleVisibility()
            setupChildSpinner(rowView, userMeasurement)
        }else{
            rowView.findViewById<CardView>(R.id.spinnerContainer).toGoneVisibility()
            setupViewsForMeasurement(rowView, userMeasurement)
        }

        // Both listeners are set again on each bind, so they capture the current position's
        // measurement and not a recycled row's old one.
        rowView.findViewById<LinearLayout>(R.id.rootContainer).setOnClickListener {
            onMeasurementSelectedListener?.onMeasurementSelected(userMeasurement)
        }

        rowView.findViewById<BarChart>(R.id.userMeasurementsBarChart).setOnClickListener {
            onMeasurementSelectedListener?.onMeasurementSelected(userMeasurement)
        }
        rowView.findViewById<LinearLayout>(R.id.rootContainer)?.let { AnalyticsHelper.ignoreView(it) }

        return rowView
    }

    /**
     * In a survey the parent's own name is put at spinner position 0 and the children follow. For
     * a survey with children A and B the entries are [parent, A, B], so position 2 maps to child
     * index 1 (B). Otherwise positions map straight onto the children.
     */
    private fun setupChildSpinner(rowView: View, userMeasurement: UserClinicalMeasurementModel?){
        val spinnerList = if(userMeasurement?.isSurvey == true){
            arrayListOf(userMeasurement.clinicalMeasurement?.name).apply {
                addAll(userMeasurement.childUserClinicalMeasurements?.map { it.clinicalMeasurement?.name } ?: emptyList())
            }
        }else{
            userMeasurement?.childUserClinicalMeasurements?.map { it.clinicalMeasurement?.name }
        }

        val spinnerAdapter = ArrayAdapter(context, R.layout.simple_spinner_dropdown_item, spinnerList ?: emptyList())
        spinnerAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item)
        rowView.findViewById<Spinner>(R.id.childMeasurementSpinner).adapter = spinnerAdapter
        rowView.findViewById<Spinner>(R.id.childMeasurementSpinner).onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                // getOrNull turns an out-of-range position into null, and setupViewsForMeasurement
                // then shows the no-data state.
                val selectedChildMeasurement = if(userMeasurement?.isSurvey == true){
                    if(position == 0){
                        userMeasurement
                    }else{
                        userMeasurement.childUserClinicalMeasurements?.getOrNull(position -1)
                    }
                }else{
                    userMeasurement?.childUserClinicalMeasurements?.getOrNull(position)
                }
                setupViewsForMeasurement(rowView, selectedChildMeasurement)
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {

            }
        }
        // Fills the row before any spinner callback arrives: a survey shows the parent, and other
        // rows show their first child. With no children, null is passed and the row shows "no
        // data".
        if(userMeasurement?.isSurvey == true){
            setupViewsForMeasurement(rowView, userMeasurement)
        }else{
            userMeasurement?.childUserClinicalMeasurements?.firstOrNull().let {
                setupViewsForMeasurement(rowView, it)
            }
        }

    }

    /**
     * Accepts null and treats it as a measurement with no results. The value text is set before
     * the results check, and the check then hides or shows it.
     */
    private fun setupViewsForMeasurement(rowView: View, userMeasurement: UserClinicalMeasurementModel?){

        rowView.findViewById<TextView>(R.id.lastMeasurementValueTv).text = userMeasurement?.clinicalMeasurement?.lastResult?.getUserValueInStringFormat(
            userMeasurement.displayUnit, userMeasurement.clinicalMeasurement?.molarMass, userMeasurement.defaultPrecision) ?: ""

        val chart = rowView.findViewById<BarChart>(R.id.userMeasurementsBarChart)

        // Clears goal lines left on a recycled or reused chart before a new goal line may be
        // drawn.
        GraphUtils.removeGoalLines(chart)

        //Compute the graph data for the selected user measurement
        val graphData = userMeasurement?.clinicalMeasurement?.getBarGraphResultData(NUMBER_OF_BARS, userMeasurement.displayUnit)

        //If there are results for the selected user measurement
        if(userMeasurement?.hasResults() == true){
            rowView.findViewById<TextView>(R.id.noDataTv).toGoneVisibility()
            rowView.findViewById<TextView>(R.id.lastMeasurementValueTv).toVisibleVisibility()
            rowView.findViewById<TextView>(R.id.measurementUnitTv).toVisibleVisibility()
            rowView.findViewById<TextView>(R.id.measurementDateTv).toVisibleVisibility()

            rowView.findViewById<TextView>(R.id.measurementUnitTv).text = userMeasurement.displayUnit ?: ""
            rowView.findViewById<TextView>(R.id.measurementDateTv).text = (userMeasurement.clinicalMeasurement?.lastMeasurementDate)?.let {
                it.toStringFormat(context.getString(R.string.measurement_date_format))
            } ?: ""

            // A null difference hides the goal label. Otherwise the difference is formatted to two
            // decimals, for example 3.14159 becomes "3.14", and the string resource is read as
            // HTML.
            val difference = userMeasurement.getGoalDifference()
            if(difference != null){
                Timber.d("There is a difference of $difference, showing the label")
                rowView.findViewById<TextView>(R.id.goalStatusTv).toVisibleVisibility()

                val msg = context.getString(R.string.goal_difference, "%.2f".format(difference), userMeasurement.userGoalValueInStringFormat)
                rowView.findViewById<TextView>(R.id.goalStatusTv).text = HtmlCompat.fromHtml(msg, HtmlCompat.FROM_HTML_MODE_LEGACY)
            }else{
                Timber.d("There is no difference, hiding the label")
                rowView.findViewById<TextView>(R.id.goalStatusTv).toGoneVisibility()
            }

            val userGoal = userMeasurement.getUserGoalValue()
            if(userGoal != null){
                // The measurement's largest result is passed along with the goal, falling back to
                // 0 when there is none.
                GraphUtils.setGoalLine(rowView.findViewById<BarChart>(R.id.userMeasurementsBarChart), userGoal, userMeasurement.clinicalMeasurement?.getMaxValueResult(userMeasurement.displayUnit)
                    ?: 0f, ResourcesCompat.getColor(context.resources, R.color.pink, null))
            }else{
                GraphUtils.removeGoalLines(rowView.findViewById<BarChart>(R.id.userMeasurementsBarChart))
            }

        }else{
            rowView.findViewById<TextView>(R.id.noDataTv).toVisibleVisibility()
            rowView.findViewById<TextView>(R.id.lastMeasurementValueTv).toGoneVisibility()
            rowView.findViewById<TextView>(R.id.measurementUnitTv).toGoneVisibility()
            rowView.findViewById<TextView>(R.id.measurementDateTv).toGoneVisibility()
            rowView.findViewById<TextView>(R.id.goalStatusTv).toGoneVisibility()
        }

        // Elvis binds tighter than ">", so a null graphData or null list counts as size 0 and the
        // chart is cleared. This check is separate from hasResults, so chart data depends only on
        // the bar data list. Precision falls back to 2 decimals.
        if(graphData?.first?.size ?: 0 > 0){
            GraphUtils.setChartData(rowView.findViewById<BarChart>(R.id.userMeasurementsBarChart), graphData, NUMBER_OF_BARS, userMeasurement?.defaultPrecision ?: 2)
        }else{
            rowView.findViewById<BarChart>(R.id.userMeasurementsBarChart).clear()
        }

    }

    override fun getItem(position: Int): Any {
        return measurementResultsList[position]
    }

    /**
     * Ids are just positions, so they are not stable when the list changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int = measurementResultsList.size

}
