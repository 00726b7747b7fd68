/*
 * Removes each listed user measurement through the web-service remove call, one call per model in
 * list order; a null list removes nothing.
 */
package com.talveno.android.data.repositories

import com.talveno.android.data.models.UserClinicalMeasurementModel

suspend fun ClinicalMeasurementRepository.eraseTasks(
    toErase: List<UserClinicalMeasurementModel>?,
    bearerToken: String
) {
    toErase?.forEach { model ->
        val userClinicalMeasurementId = model.userClinicalMeasurementId ?: ""

        removeUserClinicalMeasurementInWebService(bearerToken, userClinicalMeasurementId)
    }
}
