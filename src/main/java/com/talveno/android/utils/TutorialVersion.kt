/*
 * Maps each tutorial variant to its analytics string. fromString falls back to TASK_CARDS for any
 * input other than exactly "linear".
 */
package com.talveno.android.utils

enum class TutorialVersion {
    TASK_CARDS, LINEAR;

    val trackingString: String
        get() {
            return when (this) {
                LINEAR -> "linear"
                TASK_CARDS -> "taskCards"
            }
        }

    companion object {
        fun fromString(value: String): TutorialVersion {
            return if (value == "linear") LINEAR else TASK_CARDS

        }
    }
}
