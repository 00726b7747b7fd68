/*
 * Behaves the same as OnAddClinicalMeasurementFirst, whatever the response is. It hides the
 * fragment's loading state before calling checkGoogleFitAndFinish, and the response's data and
 * success flag are never read.
 */
package com.talveno.android.feature.health.schedule.addtask.measurement

import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.ScheduleModel

internal class OnAddClinicalMeasurementSecond(private val fragment: AddClinicalMeasurementFragment) :
    Function1<ApiResponse<List<ScheduleModel>>, Unit> {
    override fun invoke(p1: ApiResponse<List<ScheduleModel>>) {
        fragment.hideLoading()
        fragment.checkGoogleFitAndFinish()
    }
}
