/*
 * Links a medication to a task; only medicationId is required, and code defaults to SCRIPT.
 */
package com.talveno.android.data.models

data class ScriptAction(
        val medicationId: String,
        val scriptActionId: String? = null,
        val contextMessage: String? = null,
        val medication: MedicationModel? = null,
        val code: TaskType = TaskType.SCRIPT
)
