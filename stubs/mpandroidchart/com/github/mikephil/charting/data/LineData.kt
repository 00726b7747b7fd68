// Stand-in for MPAndroidChart's LineData (com.github.mikephil.charting.data, not served): the line
// data sets of a line chart.
package com.github.mikephil.charting.data

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

class LineData(vararg dataSets: ILineDataSet) : ChartData<ILineDataSet>(dataSets.toList())
