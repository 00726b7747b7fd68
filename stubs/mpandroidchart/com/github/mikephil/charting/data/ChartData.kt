// Stand-in for MPAndroidChart's ChartData (com.github.mikephil.charting.data, not served): the data
// sets of one chart and the extent of their entries.
package com.github.mikephil.charting.data

abstract class ChartData<T : Any>(val dataSets: List<T>) {
    /** Every data set as the common DataSet type (all the data set interfaces are implemented by DataSets). */
    internal val sets: List<DataSet<*>> get() = dataSets.map { it as DataSet<*> }

    val entryCount: Int get() = sets.sumOf { it.entryCount }

    private val allEntries get() = sets.flatMap { it.entries }

    internal val xMin: Float? get() = allEntries.minOfOrNull { it.x }
    internal val xMax: Float? get() = allEntries.maxOfOrNull { it.x }
    internal val yMin: Float? get() = allEntries.minOfOrNull { it.y }
    internal val yMax: Float? get() = allEntries.maxOfOrNull { it.y }
}
