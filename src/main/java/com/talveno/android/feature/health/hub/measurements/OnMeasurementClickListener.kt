/*
 * Callback invoked with the user measurement clicked in a list.
 */
package com.talveno.android.feature.health.hub.measurements

import com.talveno.android.data.models.UserClinicalMeasurementModel

interface OnMeasurementClickListener {
    fun onMeasurementClick(userClinicalMeasurement: UserClinicalMeasurementModel)
}
