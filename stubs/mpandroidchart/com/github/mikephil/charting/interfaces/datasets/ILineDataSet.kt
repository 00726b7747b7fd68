// Stand-in for MPAndroidChart's ILineDataSet (com.github.mikephil.charting.interfaces.datasets, not
// served): what a line chart reads from a line data set beyond the common data set settings.
package com.github.mikephil.charting.interfaces.datasets

interface ILineDataSet {
    /** Line width in dp. */
    val lineWidth: Float
    /** Radius of the dot at each entry in dp. */
    val circleRadius: Float
    val circleHoleRadius: Float
    val circleColor: Int
    val circleHoleColor: Int
    val isDrawCircleHoleEnabled: Boolean
}
