/*
 * Pairs a task type string with an integer time window value.
 */
package com.talveno.android.data.models

data class TaskWindow(
    val taskType: String,
    val timeWindow: Int
)
