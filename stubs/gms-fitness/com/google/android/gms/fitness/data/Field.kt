// Stand-in for com.google.android.gms:play-services-fitness (not served): a named field of a
// fitness data type, holding an int or a float.
package com.google.android.gms.fitness.data

/**
 * Unlike the library's Field, which also reports isOptional, a field in this stub carries only a
 * name and a format.
 */
class Field internal constructor(val name: String, val format: Int) {

    override fun equals(other: Any?): Boolean = other is Field && other.name == name && other.format == format

    override fun hashCode(): Int = name.hashCode() * 31 + format

    override fun toString(): String = name

    companion object {
        const val FORMAT_INT32 = 1
        const val FORMAT_FLOAT = 2

        @JvmField val FIELD_STEPS = Field("steps", FORMAT_INT32)
        @JvmField val FIELD_DISTANCE = Field("distance", FORMAT_FLOAT)
        @JvmField val FIELD_WEIGHT = Field("weight", FORMAT_FLOAT)
        @JvmField val FIELD_HEIGHT = Field("height", FORMAT_FLOAT)
        @JvmField val FIELD_BPM = Field("bpm", FORMAT_FLOAT)
        @JvmField val FIELD_PERCENTAGE = Field("percentage", FORMAT_FLOAT)
        @JvmField val FIELD_DURATION = Field("duration", FORMAT_INT32)
    }
}
