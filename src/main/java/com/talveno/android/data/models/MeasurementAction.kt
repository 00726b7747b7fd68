/*
 * Holds one measurement action; only userClinicalMeasurementId has to be passed, the other fields
 * default to null and code defaults to TaskType.MEASUREMENT.
 */
package com.talveno.android.data.models

data class MeasurementAction(
    var userClinicalMeasurementId: String?,
    var measurementActionId: String? = null,
    var icon: String? = null,
    var type: MeasurementActionType? = null,
    var clinicalMeasurementId: String? = null,
    val code: TaskType = TaskType.MEASUREMENT,
    val clinicalMeasurement: ClinicalMeasurementModel? = null

)
