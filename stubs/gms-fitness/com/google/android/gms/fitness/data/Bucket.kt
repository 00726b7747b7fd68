// Stand-in for com.google.android.gms:play-services-fitness (not served): the aggregated data of
// one time slice of a read.
package com.google.android.gms.fitness.data

import java.util.concurrent.TimeUnit

class Bucket internal constructor(
    private val startMillis: Long,
    private val endMillis: Long,
    val dataSets: List<DataSet>
) {
    fun getStartTime(timeUnit: TimeUnit): Long = timeUnit.convert(startMillis, TimeUnit.MILLISECONDS)

    fun getEndTime(timeUnit: TimeUnit): Long = timeUnit.convert(endMillis, TimeUnit.MILLISECONDS)

    fun getDataSet(dataType: DataType): DataSet? = dataSets.firstOrNull { it.dataType == dataType }
}
