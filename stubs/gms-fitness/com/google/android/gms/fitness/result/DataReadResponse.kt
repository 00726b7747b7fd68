// Stand-in for com.google.android.gms:play-services-fitness (not served): the answer to a history
// read: buckets for aggregates, data sets for raw reads.
package com.google.android.gms.fitness.result

import com.google.android.gms.fitness.data.Bucket
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataType

class DataReadResponse internal constructor(
    val buckets: List<Bucket>,
    val dataSets: List<DataSet>
) {
    fun getDataSet(dataType: DataType): DataSet? = dataSets.firstOrNull { it.dataType == dataType }
}
