// Stand-in for com.google.android.gms:play-services-fitness (not served): one reading of a data
// type over a time interval (or at an instant), with a value per field.
package com.google.android.gms.fitness.data

import java.util.concurrent.TimeUnit

class DataPoint internal constructor(
    val dataSource: DataSource,
    originalDataSource: DataSource? = null
) {
    /** The stream the values were first recorded in (for an aggregate, its derived source). */
    val originalDataSource: DataSource = originalDataSource ?: dataSource

    val dataType: DataType
        get() = dataSource.dataType

    private val values: Map<Field, Value> = dataSource.dataType.fields.associateWith { Value(it.format) }

    private var startNanos: Long = 0
    private var endNanos: Long = 0

    fun getValue(field: Field): Value =
        values[field] ?: throw IllegalArgumentException("$field is not a field of ${dataType.name}")

    fun setTimeInterval(startTime: Long, endTime: Long, timeUnit: TimeUnit): DataPoint {
        startNanos = timeUnit.toNanos(startTime)
        endNanos = timeUnit.toNanos(endTime)
        return this
    }

    fun setTimestamp(timestamp: Long, timeUnit: TimeUnit): DataPoint {
        startNanos = timeUnit.toNanos(timestamp)
        endNanos = startNanos
        return this
    }

    /** The end of the interval (or the instant). */
    fun getTimestamp(timeUnit: TimeUnit): Long = timeUnit.convert(endNanos, TimeUnit.NANOSECONDS)

    fun getStartTime(timeUnit: TimeUnit): Long = timeUnit.convert(startNanos, TimeUnit.NANOSECONDS)

    fun getEndTime(timeUnit: TimeUnit): Long = timeUnit.convert(endNanos, TimeUnit.NANOSECONDS)

    override fun toString(): String =
        "DataPoint{${dataType.name} $values @[${getStartTime(TimeUnit.MILLISECONDS)}, ${getEndTime(TimeUnit.MILLISECONDS)}] ${dataSource.streamIdentifier}}"
}
