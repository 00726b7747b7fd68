/*
 * Sends each user measurement to the web-service update call, one call per model in list order; a
 * null list sends nothing.
 */
package com.talveno.android.data.repositories

import com.talveno.android.data.models.UserClinicalMeasurementModel

suspend fun ClinicalMeasurementRepository.editTasks(
    toEdit: List<UserClinicalMeasurementModel>?,
    bearerToken: String
) {
    toEdit?.forEach { model ->
        updateUserClinicalMeasurementInWebService(bearerToken, model)
    }
}
