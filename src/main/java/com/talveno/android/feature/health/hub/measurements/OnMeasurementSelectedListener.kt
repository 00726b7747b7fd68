/*
 * Callback that receives the user measurement chosen from a selection.
 */
package com.talveno.android.feature.health.hub.measurements

import com.talveno.android.data.models.UserClinicalMeasurementModel

interface OnMeasurementSelectedListener {
    fun onMeasurementSelected(userMeasurement: UserClinicalMeasurementModel)
}
