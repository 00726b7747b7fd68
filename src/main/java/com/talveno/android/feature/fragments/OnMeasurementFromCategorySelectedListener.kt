/*
 * Callback that receives a chosen clinical measurement along with the user's own record for it,
 * which may be null.
 */
package com.talveno.android.feature.fragments

import com.talveno.android.data.models.ClinicalMeasurementModel
import com.talveno.android.data.models.UserClinicalMeasurementModel

interface OnMeasurementFromCategorySelectedListener {
    fun onMeasurementFromCategorySelected(
        measurement: ClinicalMeasurementModel,
        userMeasurement: UserClinicalMeasurementModel?)
}
