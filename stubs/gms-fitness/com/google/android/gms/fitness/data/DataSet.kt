// Stand-in for com.google.android.gms:play-services-fitness (not served): the data points of one
// data source.
package com.google.android.gms.fitness.data

class DataSet private constructor(val dataSource: DataSource) {

    private val points = ArrayList<DataPoint>()

    val dataType: DataType
        get() = dataSource.dataType

    val dataPoints: List<DataPoint>
        get() = points.toList()

    val isEmpty: Boolean
        get() = points.isEmpty()

    /** A new point of this set's source; it joins the set only through add. */
    fun createDataPoint(): DataPoint = DataPoint(dataSource)

    fun add(dataPoint: DataPoint) {
        require(dataPoint.dataSource == dataSource) { "Data point belongs to ${dataPoint.dataSource}, not $dataSource" }
        points.add(dataPoint)
    }

    internal fun addAll(dataPoints: Collection<DataPoint>) {
        points.addAll(dataPoints)
    }

    override fun toString(): String = "DataSet{${dataSource.streamIdentifier} $points}"

    companion object {
        @JvmStatic
        fun create(dataSource: DataSource): DataSet = DataSet(dataSource)
    }
}
