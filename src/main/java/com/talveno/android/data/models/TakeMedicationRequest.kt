/*
 * Pairs a task id with its TaskToken; neither field can be null.
 */
package com.talveno.android.data.models

data class TakeMedicationRequest(
    val taskId: String,
    val token: TaskToken
)
