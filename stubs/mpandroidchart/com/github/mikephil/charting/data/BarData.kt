// Stand-in for MPAndroidChart's BarData (com.github.mikephil.charting.data, not served): the bar
// data sets of a bar chart.
package com.github.mikephil.charting.data

class BarData(vararg dataSets: BarDataSet) : ChartData<BarDataSet>(dataSets.toList()) {
    /** Width of each bar in x units. */
    internal val barWidth = 0.85f
}
