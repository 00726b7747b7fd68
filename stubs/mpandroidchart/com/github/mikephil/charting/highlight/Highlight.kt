// Stand-in for MPAndroidChart's Highlight (com.github.mikephil.charting.highlight, not served):
// which entry of which data set is selected.
package com.github.mikephil.charting.highlight

data class Highlight(val x: Float, val y: Float, val dataSetIndex: Int)
