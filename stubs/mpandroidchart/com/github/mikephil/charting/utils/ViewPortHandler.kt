// Stand-in for MPAndroidChart's ViewPortHandler (com.github.mikephil.charting.utils, not served):
// the area of the chart view the data is drawn in.
package com.github.mikephil.charting.utils

import android.graphics.RectF

class ViewPortHandler {
    val contentRect = RectF()
}
