// Stand-in for com.google.android.gms:play-services-fitness (not served): the value of one field
// in a data point.
package com.google.android.gms.fitness.data

class Value internal constructor(val format: Int) {

    private var number: Number? = null

    val isSet: Boolean
        get() = number != null

    /**
     * An unset value throws here, where the library returns 0 from asInt and asFloat.
     */
    fun asInt(): Int {
        check(format == Field.FORMAT_INT32) { "Value is not in int format" }
        return number?.toInt() ?: throw IllegalStateException("Value is not set")
    }

    fun asFloat(): Float {
        check(format == Field.FORMAT_FLOAT) { "Value is not in float format" }
        return number?.toFloat() ?: throw IllegalStateException("Value is not set")
    }

    fun setInt(value: Int) {
        check(format == Field.FORMAT_INT32) { "Value is not in int format" }
        number = value
    }

    fun setFloat(value: Float) {
        check(format == Field.FORMAT_FLOAT) { "Value is not in float format" }
        number = value
    }

    override fun toString(): String = number?.toString() ?: "unset"
}
