/*
 * Carries one activity step: a required repetition goal plus optional clinical measurement links
 * held as ids and models, with code fixed at construction, defaulting to ACTIVITY.
 */
package com.talveno.android.data.models

data class ActivityAction(var activityActionId: String? = null,
                          var repetitionCountGoal: Int,
                          var clinicalMeasurementId: String?,
                          var userClinicalMeasurementId: String? = null,
                          var clinicalMeasurement: ClinicalMeasurementModel? = null,
                          var userClinicalMeasurement: UserClinicalMeasurementModel? = null,
                          val code: TaskType = TaskType.ACTIVITY)
