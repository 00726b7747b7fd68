/*
 * Three callbacks on one user measurement: delete a result, add a result, or view its statistics;
 * the method called picks the action.
 */
package com.talveno.android.feature.health.hub.measurements

import com.talveno.android.data.models.UserClinicalMeasurementModel

interface OnUserClinicalResultSelectedListener {
    fun onUserClinicalResultDelete(userClinicalMeasurementModel: UserClinicalMeasurementModel)
    fun onUserClinicalResultAdd(userClinicalMeasurementModel: UserClinicalMeasurementModel)
    fun onUserClinicalResultViewStats(userClinicalMeasurementModel: UserClinicalMeasurementModel)
}
