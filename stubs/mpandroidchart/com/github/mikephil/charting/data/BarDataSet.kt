// Stand-in for MPAndroidChart's BarDataSet (com.github.mikephil.charting.data, not served): bars,
// with the colour of the shadow behind them and how strongly a selected bar is tinted.
package com.github.mikephil.charting.data

import android.graphics.Color

class BarDataSet(entries: List<BarEntry>?, label: String) : DataSet<BarEntry>(entries, label) {
    var barShadowColor = Color.rgb(215, 215, 215)

    /** Alpha (0-255) of the highlight colour laid over a selected bar; 0 shows no highlight. */
    var highLightAlpha = 120

    init {
        highLightColor = Color.BLACK
    }
}
