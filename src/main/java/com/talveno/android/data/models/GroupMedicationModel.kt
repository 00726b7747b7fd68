/*
 * Links a group to a medication by id, also carrying the medication model itself.
 */
package com.talveno.android.data.models

data class GroupMedicationModel (
    val groupMedicationId: String,
    val groupId: String,
    val medicationId: String,
    val medication: MedicationModel
)
