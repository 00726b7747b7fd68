/*
 * Callback that receives a chosen clinical measurement together with the user's matching
 * measurement record, which may be null.
 */
package com.talveno.android.feature.health.schedule.addtask.measurement

import com.talveno.android.data.models.ClinicalMeasurementModel
import com.talveno.android.data.models.UserClinicalMeasurementModel

interface OnMeasurementDetailsSelectedListener{
    fun onMeasurementDetailsSelected(
        clinicalMeasurementModel: ClinicalMeasurementModel,
        userClinicalMeasurementModel: UserClinicalMeasurementModel?
    )
}
