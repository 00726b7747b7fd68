// Stand-in for com.google.android.gms:play-services-fitness (not served): where data points come
// from (an app's raw stream or a derived one).
package com.google.android.gms.fitness.data

import android.content.Context

/**
 * Unlike the library's DataSource.Builder, which also takes a Device, this stub has no device, so
 * no device part enters streamIdentifier, equals or hashCode.
 */
class DataSource private constructor(
    val dataType: DataType,
    val type: Int,
    val appPackageName: String?,
    val streamName: String
) {
    /** type:dataType:app:stream, unique per stream. */
    val streamIdentifier: String
        get() = listOf(if (type == TYPE_RAW) "raw" else "derived", dataType.name, appPackageName.orEmpty(), streamName)
            .joinToString(":")

    override fun equals(other: Any?): Boolean = other is DataSource && other.streamIdentifier == streamIdentifier

    override fun hashCode(): Int = streamIdentifier.hashCode()

    override fun toString(): String = "DataSource{$streamIdentifier}"

    class Builder {
        private var dataType: DataType? = null
        private var type: Int = TYPE_RAW
        private var appPackageName: String? = null
        private var streamName: String = ""

        fun setDataType(dataType: DataType) = apply { this.dataType = dataType }
        fun setType(type: Int) = apply { this.type = type }
        fun setAppPackageName(packageName: String) = apply { this.appPackageName = packageName }
        fun setAppPackageName(context: Context) = apply { this.appPackageName = context.packageName }
        fun setStreamName(streamName: String) = apply { this.streamName = streamName }

        fun build(): DataSource {
            val type = dataType ?: throw IllegalStateException("Must set data type")
            return DataSource(type, this.type, appPackageName, streamName)
        }
    }

    companion object {
        const val TYPE_RAW = 0
        const val TYPE_DERIVED = 1
    }
}
