/*
 * Callback contract for handing a user's measurement to goal setting.
 */
package com.talveno.android.feature.health.hub.measurements

import com.talveno.android.data.models.UserClinicalMeasurementModel

interface OnGoalSettingListener {
    fun onGoalSettingClick(userClinicalMeasurementModel: UserClinicalMeasurementModel)
}
