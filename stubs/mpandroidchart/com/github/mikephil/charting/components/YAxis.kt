// Stand-in for MPAndroidChart's YAxis (com.github.mikephil.charting.components, not served):
// a vertical axis on one side of the chart.
package com.github.mikephil.charting.components

class YAxis(val axisDependency: AxisDependency) : AxisBase() {
    enum class AxisDependency { LEFT, RIGHT }
}
