/*
 * Describes a medication dose task by amount and ids; the action id and the matching medication
 * and icon objects may stay null.
 */
package com.talveno.android.data.models

data class MedicationAction(var dosageAmount: Double,
                            var medicationId: String,
                            var medicationIconId: String,
                            var medicationActionId: String? = null,
                            var medication: MedicationModel? = null,
                            var medicationIcon: MedicationIcon? = null,
                            val code: TaskType = TaskType.MEDICATION)
