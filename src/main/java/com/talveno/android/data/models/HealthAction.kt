/*
 * Holds one health action; only the title is required, order defaults to 1 and code to HEALTH.
 */
package com.talveno.android.data.models

import androidx.annotation.Keep

@Keep
data class HealthAction(
    val title: String,
    val description: String? = null,
    val contextMessage: String? = null,
    val healthActionId: String? = null,
    val order: Int = 1,
    val code: TaskType = TaskType.HEALTH
)
