// Stand-in for MPAndroidChart's LimitLine (com.github.mikephil.charting.components, not served):
// a horizontal line across the chart at one value of its axis.
package com.github.mikephil.charting.components

import android.graphics.Color

class LimitLine(val limit: Float) {
    var lineColor = Color.rgb(237, 91, 91)

    /** Width in dp. */
    var lineWidth = 2f
}
