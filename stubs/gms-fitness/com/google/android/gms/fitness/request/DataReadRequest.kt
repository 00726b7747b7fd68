// Stand-in for com.google.android.gms:play-services-fitness (not served): what a history read
// asks for (raw types, aggregates, time range, bucket size).
package com.google.android.gms.fitness.request

import com.google.android.gms.fitness.data.DataSource
import com.google.android.gms.fitness.data.DataType
import java.util.concurrent.TimeUnit

class DataReadRequest private constructor(
    internal val readTypes: List<DataType>,
    internal val aggregates: List<Aggregate>,
    internal val startMillis: Long,
    internal val endMillis: Long,
    internal val bucketMillis: Long
) {
    /** Input points of inputType (from inputSource's type when given), summed up as outputType. */
    internal class Aggregate(val inputType: DataType, val inputSource: DataSource?, val outputType: DataType)

    class Builder {
        private val readTypes = ArrayList<DataType>()
        private val aggregates = ArrayList<Aggregate>()
        private var startMillis = 0L
        private var endMillis = 0L
        private var bucketMillis = 0L

        fun read(dataType: DataType) = apply { readTypes.add(dataType) }

        fun aggregate(dataSource: DataSource, outputDataType: DataType) =
            apply { aggregates.add(Aggregate(dataSource.dataType, dataSource, outputDataType)) }

        fun aggregate(inputDataType: DataType, outputDataType: DataType) =
            apply { aggregates.add(Aggregate(inputDataType, null, outputDataType)) }

        fun bucketByTime(duration: Int, timeUnit: TimeUnit) = apply {
            require(duration > 0) { "Must specify a valid minimum duration for an activity segment: $duration" }
            bucketMillis = timeUnit.toMillis(duration.toLong())
        }

        fun setTimeRange(start: Long, end: Long, timeUnit: TimeUnit) = apply {
            startMillis = timeUnit.toMillis(start)
            endMillis = timeUnit.toMillis(end)
        }

        /**
         * Unlike the library, which rejects aggregates without a bucketing strategy, build accepts
         * them with no bucketByTime call, leaving bucketMillis at 0.
         */
        fun build(): DataReadRequest {
            check(readTypes.isNotEmpty() || aggregates.isNotEmpty()) { "Must add at least one data source (aggregated or detailed)" }
            check(startMillis > 0 && endMillis > startMillis) { "Invalid start time: $startMillis, end time: $endMillis" }
            return DataReadRequest(readTypes.toList(), aggregates.toList(), startMillis, endMillis, bucketMillis)
        }
    }
}
