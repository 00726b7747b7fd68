// Stand-in for com.google.android.gms:play-services-fitness (not served): the fitness history kept
// in memory for this process, per signed-in account, and the reads over it.
package com.google.android.gms.fitness

import com.google.android.gms.fitness.data.Bucket
import com.google.android.gms.fitness.data.DataPoint
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataSource
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Field
import com.google.android.gms.fitness.request.DataReadRequest
import com.google.android.gms.fitness.result.DataReadResponse
import java.util.concurrent.TimeUnit

internal object FitnessStore {

    /** Package of the derived streams that aggregates are reported in. */
    private const val AGGREGATE_PACKAGE = "com.google.android.gms"

    /**
     * History lives only in this map, for this process, and is gone when the process ends. Google
     * Fit keeps a user's fitness history on the device and in their Google account.
     */
    private val points = HashMap<String, MutableList<DataPoint>>()

    @Synchronized
    fun insert(account: String, dataSet: DataSet) {
        points.getOrPut(account) { ArrayList() }.addAll(dataSet.dataPoints)
    }

    @Synchronized
    fun read(account: String, request: DataReadRequest): DataReadResponse {
        val dataSets = request.readTypes.map { type ->
            val source = DataSource.Builder().setDataType(type).setType(DataSource.TYPE_DERIVED)
                .setAppPackageName(AGGREGATE_PACKAGE).setStreamName("merged").build()
            DataSet.create(source).also { set ->
                set.addAll(inRange(account, type, request.startMillis, request.endMillis)
                    .sortedBy { it.getEndTime(TimeUnit.MILLISECONDS) })
            }
        }
        val buckets = ArrayList<Bucket>()
        if (request.aggregates.isNotEmpty()) {
            val step = if (request.bucketMillis > 0) request.bucketMillis else request.endMillis - request.startMillis
            var start = request.startMillis
            while (start < request.endMillis) {
                val end = minOf(start + step, request.endMillis)
                val sets = request.aggregates.map { aggregate ->
                    val source = aggregate.inputSource ?: DataSource.Builder().setDataType(aggregate.outputType)
                        .setType(DataSource.TYPE_DERIVED).setAppPackageName(AGGREGATE_PACKAGE).setStreamName("aggregated").build()
                    aggregate(source, aggregate.outputType, inRange(account, aggregate.inputType, start, end), start, end)
                }
                buckets.add(Bucket(start, end, sets))
                start = end
            }
        }
        return DataReadResponse(buckets, dataSets)
    }

    /** Today's (local midnight to now) points of the type, summed (or averaged) into one. */
    @Synchronized
    fun dailyTotal(account: String, dataType: DataType): DataSet {
        val calendar = java.util.Calendar.getInstance()
        val end = calendar.timeInMillis
        calendar.set(java.util.Calendar.HOUR_OF_DAY, 0)
        calendar.set(java.util.Calendar.MINUTE, 0)
        calendar.set(java.util.Calendar.SECOND, 0)
        calendar.set(java.util.Calendar.MILLISECOND, 0)
        val start = calendar.timeInMillis
        val source = DataSource.Builder().setDataType(dataType).setType(DataSource.TYPE_DERIVED)
            .setAppPackageName(AGGREGATE_PACKAGE).setStreamName("daily_total").build()
        return aggregate(source, dataType, inRange(account, dataType, start, end + 1), start, end)
    }

    private fun inRange(account: String, type: DataType, start: Long, end: Long): List<DataPoint> =
        points[account].orEmpty().filter {
            val time = it.getEndTime(TimeUnit.MILLISECONDS)
            it.dataType == type && time >= start && time < end
        }

    /**
     * One point over [start, end] holding, per field, the sum of the points' values for a
     * cumulative type or their average otherwise; an empty set when there are no points. When all
     * points come from one stream, that stream is the point's original source.
     */
    private fun aggregate(source: DataSource, outputType: DataType, input: List<DataPoint>, start: Long, end: Long): DataSet {
        val set = DataSet.create(source)
        if (input.isEmpty()) return set
        val original = input.map { it.originalDataSource }.distinct().singleOrNull()
        val point = DataPoint(source, original).setTimeInterval(start, end, TimeUnit.MILLISECONDS)
        for (field in outputType.fields) {
            val given = input.map { it.getValue(field) }.filter { it.isSet }
            if (given.isEmpty()) continue
            if (field.format == Field.FORMAT_INT32) {
                val total = given.sumOf { it.asInt().toLong() }
                point.getValue(field).setInt((if (outputType.isCumulative) total else total / given.size).toInt())
            } else {
                val total = given.sumOf { it.asFloat().toDouble() }
                point.getValue(field).setFloat((if (outputType.isCumulative) total else total / given.size).toFloat())
            }
        }
        set.addAll(listOf(point))
        return set
    }
}
