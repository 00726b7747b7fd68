/*
 * Turns each clinical measurement definition into a new user measurement record and posts it
 * through the repository's web-service add call. Each record nests one child record per child
 * measurement, copying the unit code and goal.
 */
package com.talveno.android.data.repositories

import com.talveno.android.data.models.ClinicalMeasurementModel
import com.talveno.android.data.models.UserClinicalMeasurementModel

suspend fun ClinicalMeasurementRepository.addTasks(
    toAdd: List<ClinicalMeasurementModel>?,
    bearerToken: String
) {
    // A null list sends nothing, and each model is posted in its own call, in list order.
    toAdd?.forEach { model ->
        val anewModel =
            UserClinicalMeasurementModel(
                clinicalMeasurementId = model.clinicalMeasurementId,
                userId = "me",
                childUserClinicalMeasurements = model.childClinicalMeasurements?.map {
                    UserClinicalMeasurementModel(
                        clinicalMeasurementId = it.clinicalMeasurementId,
                        displayUnit = it.measurementUnit?.code,
                        goal = it.goalSetting,
                        userId = "me"
                    )
                },
                displayUnit = model.measurementUnit?.code,
                goal = model.goalSetting
            )

        // Clears the goal on the caller's source model once it has been copied into the new
        // record, so the input list is changed.
        model.goalSetting = null
        addUserClinicalMeasurementInWebService(bearerToken, anewModel)
    }
}
