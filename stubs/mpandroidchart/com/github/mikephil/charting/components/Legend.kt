// Stand-in for MPAndroidChart's Legend (com.github.mikephil.charting.components, not served):
// whether the chart shows a legend of its data set labels.
package com.github.mikephil.charting.components

class Legend {
    var isEnabled = true
}
