package com.talveno.android.utils

import androidx.core.content.res.ResourcesCompat
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.formatter.IValueFormatter
import com.talveno.android.R
import timber.log.Timber

class GraphUtils {

    companion object {

        /**
        * Configures the given Bar Chart based on the parameters passed.
        *
        * @param barChartView Bar Chart object that will be configured.
        * @param numberOfBars Number of bars that will be visible initially on the Bar Chart.
        * @param canZoom Whether the graph will allow for more than "numberOfBars" visible entries based on the numbers of bars created.
        *
         */
        fun setupBarChart(barChartView: BarChart, numberOfBars: Int, canZoom: Boolean = false)
        {
            // Configure Bar Chart
            barChartView.setDrawBarShadow(true) // show shadow in the back
            barChartView.setDrawValueAboveBar(true) // values shown above the bar
            barChartView.description.isEnabled = false // no description on the chart
            barChartView.setDoubleTapToZoomEnabled(false)
            // Values are drawn only while the entry count is below this limit, so +1 lets exactly
            // numberOfBars labels show. Padding bars count toward it too.
            barChartView.setMaxVisibleValueCount(numberOfBars+1) // Number of visible values at a time
            barChartView.setPinchZoom(false) // Prevent pinch zoom
            barChartView.setScaleYEnabled(false) // prevent Y axis zoom
            barChartView.setScaleXEnabled(canZoom)  // Enable zoom X axis depending on parameter
            // The visible range is capped at 6 bars; for example, 10 gives 6 and 4 gives 4.
            // Zooming in can never show fewer.
            barChartView.setVisibleXRangeMinimum(numberOfBars.coerceAtMost(6) * 1f)
            barChartView.setNoDataText("") // Default No Data text
            barChartView.setNoDataTextColor(ResourcesCompat.getColor(barChartView.context.resources, R.color.darkGray, null)) // No data text color
            barChartView.setDrawGridBackground(false) // no background

            // Hide Legend Rectangle
            val legend = barChartView.legend
            legend.isEnabled = false

            // Graph X Axis Configuration
            val xAxis = barChartView.xAxis                      //getting the x-axis of a BarChart
            xAxis.position = XAxis.XAxisPosition.BOTTOM         //defining the position of your data group on the x axis
            xAxis.setDrawGridLines(false)                       // no grid lines
            // Whole-number steps keep labels on bar indices, which the formatter in setChartData
            // uses as list positions.
            xAxis.granularity = 1f
            xAxis.textColor = ResourcesCompat.getColor(barChartView.context.resources, R.color.darkGray, null)
            xAxis.textSize = 12f
            xAxis.setDrawAxisLine(false)

            // Graph Y Axis Configuration
            val leftAxis = barChartView.axisLeft                //use for y-axis on left side
            // Bars start from zero rather than from the smallest value.
            leftAxis.axisMinimum = 0f
            leftAxis.setDrawGridLines(false)                    //set on false for your Y-axis
            leftAxis.setDrawAxisLine(false)
            leftAxis.setDrawLabels(false)                       // no axis labels

            // Graph right Y Axis Configuration
            val rightAxis = barChartView.axisRight              //use for y-axis on right side
            rightAxis.axisMinimum = 0f
            rightAxis.setDrawGridLines(false)                   //set on false for your Y-axis
            rightAxis.setDrawAxisLine(false)
            rightAxis.setDrawLabels(false)                      // no axis labels
        }


        /**
         * Sets up the Bar Chart based on the passed values.
         *
         * @param barChartView Bar Chart object that will be configured.
         * @param values Pair of the bar entries to show and the labels for the X Axis.
         * @param minBarsNumber Minimum number of bars that the chart should have. If values has less, it will add empty bars until reach this value.
         * @param precision Number of decimal places to show for the values.
         *
         */
        fun setChartData(barChartView: BarChart, values: Pair<List<BarEntry>, List<String>>?, minBarsNumber: Int, precision: Int) {

            // Set Data to Bar Data Set in order to show the data on the graph
            val set = BarDataSet(values?.first, "")
            set.valueTextSize = 12f
            set.barShadowColor = barChartView.context.resources.getColor(R.color.transparent)
            set.color = barChartView.context.resources.getColor(R.color.colorPrimary)
            set.valueTextColor = barChartView.context.resources.getColor(R.color.darkGray)
            set.highLightAlpha = 0
            // The pattern uses the default locale, so the decimal mark may be a comma. Precision 1
            // turns 3.14 into "3.1".
            set.valueFormatter = IValueFormatter { value, _, _, _ ->

                return@IValueFormatter String.format("%." + precision.toString() + "f", value) }

            // Add empty bars after the given values so chart shows "minBarsNumber" on the X_Axis (even if the later it's not with an actual value)
            // to make Labels look correct
            val completeListBarData= mutableListOf<BarEntry>()

            // Padding assumes the given entries sit at x 0..size-1. For example, 3 entries with
            // minBarsNumber 7 add bars at x 3, 4, 5, 6; nothing is added once size reaches
            // minBarsNumber.
            var i = values?.first?.size?:0

            while(i < minBarsNumber)
            {
                completeListBarData.add(BarEntry(i.toFloat(), 0f))
                i++
            }

            // Create a Data Set for the rest of the bars and hide its visibility so it doesn't alter the interaction
            val set2 = BarDataSet(completeListBarData, "")
            set2.barShadowColor = barChartView.context.resources.getColor(android.R.color.transparent)
            // Padding bars are transparent with blank values, so they only reserve slots on the X
            // axis.
            set2.color = barChartView.context.resources.getColor(android.R.color.transparent)
            set2.highLightAlpha = 0
            set2.valueFormatter = IValueFormatter { _, _, _, _ -> return@IValueFormatter "" }


            // Set Data Sets to a Bar Data and set it to Bar Chart
            val data = BarData(set, set2)
            barChartView.xAxis.valueFormatter = IAxisValueFormatter { value, axis ->
                val i = value.toInt()
                // Indices outside the label list, including padding bars, get an empty label
                // instead of failing.
                return@IAxisValueFormatter if (i >= 0 && i < values?.second?.size ?: 0) {
                    values?.second!![i]
                } else {
                    ""
                }
            }
            barChartView.data = data
            barChartView.invalidate()
            barChartView.animateX(250)
            barChartView.animateY(800)

        }

        /**
         * Creates a goal line according to passed parameters.
         *
         * @param barChartView Bar Chart object that will be configured.
         * @param goalValue Goal to create the line on the chart.
         * @param maxValue Max Value that is shown (or will be shown) on the graph for correct Y Axis Scaling.
         * @param lineColor Color of the line.
         *
         */
        fun setGoalLine(barChartView: BarChart, goalValue: Float, maxValue: Float, lineColor: Int)
        {
            Timber.d("SETTING LINE LIMIT")
            val goalLine = LimitLine(goalValue)
            goalLine.lineColor = lineColor
            goalLine.lineWidth = 1.5f
            // Adds 15% headroom above the larger of maxValue and goalValue. For example, max 8000
            // and goal 10000 give 11500, keeping the line below the top.
            barChartView.axisLeft.axisMaximum = maxValue.coerceAtLeast(goalValue) * 1.15f
            // Lines accumulate, so each call adds another one until removeGoalLines runs.
            barChartView.axisLeft.addLimitLine(goalLine)
        }

        /**
         * Removes all goal lines.
         *
         * @param barChartView Bar Chart object that will be configured.
         *
         */
        fun removeGoalLines(barChartView: BarChart)
        {
            // Only the lines are cleared; the left axis maximum set by setGoalLine stays in place.
            barChartView.axisLeft.removeAllLimitLines()
        }
    }
}
