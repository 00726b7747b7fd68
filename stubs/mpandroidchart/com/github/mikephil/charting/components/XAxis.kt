// Stand-in for MPAndroidChart's XAxis (com.github.mikephil.charting.components, not served):
// the horizontal axis, its side and its label rotation.
package com.github.mikephil.charting.components

class XAxis : AxisBase() {
    enum class XAxisPosition { TOP, BOTTOM }

    var position = XAxisPosition.TOP

    /** Rotation of each label in degrees; negative turns it counter-clockwise. */
    var labelRotationAngle = 0f
}
