/*
 * Offset label and its minutes; prints as the label.
 */
package com.talveno.android.data.models

data class TaskTimeOffset(val offsetTime: String, val offsetMins: Int) {
    /**
     * Negated seconds: 90 minutes gives -5400.
     */
    val offsetInSeconds: Int
        get() = offsetMins * 60 * -1
    override fun toString(): String {
        return offsetTime
    }
}
