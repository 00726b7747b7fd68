// Stand-in for MPAndroidChart's Description (com.github.mikephil.charting.components, not served):
// whether the chart shows a description; this stand-in carries no text, so nothing more is drawn.
package com.github.mikephil.charting.components

class Description {
    var isEnabled = true
}
