// Stand-in for MPAndroidChart's Entry (com.github.mikephil.charting.data, not served): one point of
// a data set, at x with value y.
package com.github.mikephil.charting.data

open class Entry(var x: Float, var y: Float) {
    override fun toString() = "Entry, x: $x y: $y"
}
