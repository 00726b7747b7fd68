// Stand-in for com.google.android.gms:play-services-fitness (not served): a fitness data type
// (its Google Fit name and fields). Cumulative types add up over a time range.
package com.google.android.gms.fitness.data

class DataType internal constructor(
    val name: String,
    internal val isCumulative: Boolean,
    internal val scope: String,
    vararg fields: Field
) {
    val fields: List<Field> = fields.toList()

    override fun equals(other: Any?): Boolean = other is DataType && other.name == name

    override fun hashCode(): Int = name.hashCode()

    override fun toString(): String = "DataType{$name$fields}"

    companion object {
        @JvmField val TYPE_STEP_COUNT_DELTA = DataType("com.google.step_count.delta", true, "activity", Field.FIELD_STEPS)
        @JvmField val TYPE_DISTANCE_DELTA = DataType("com.google.distance.delta", true, "location", Field.FIELD_DISTANCE)
        @JvmField val TYPE_MOVE_MINUTES = DataType("com.google.active_minutes", true, "activity", Field.FIELD_DURATION)
        @JvmField val TYPE_WEIGHT = DataType("com.google.weight", false, "body", Field.FIELD_WEIGHT)
        @JvmField val TYPE_HEIGHT = DataType("com.google.height", false, "body", Field.FIELD_HEIGHT)
        @JvmField val TYPE_HEART_RATE_BPM = DataType("com.google.heart_rate.bpm", false, "heart_rate", Field.FIELD_BPM)
        @JvmField val TYPE_BODY_FAT_PERCENTAGE = DataType("com.google.body.fat.percentage", false, "body", Field.FIELD_PERCENTAGE)

        /** Aggregates of the delta types are the same type, summed per bucket. */
        @JvmField val AGGREGATE_STEP_COUNT_DELTA = TYPE_STEP_COUNT_DELTA
        @JvmField val AGGREGATE_DISTANCE_DELTA = TYPE_DISTANCE_DELTA
    }
}
