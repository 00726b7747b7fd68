package com.talveno.android.feature.health.schedule.addtask.measurement

import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.ScheduleModel

internal class OnAddClinicalMeasurementSecond(private val fragment: AddClinicalMeasurementFragment) :
    Function1<ApiResponse<List<ScheduleModel>>, Unit> {
    /**
     * Same handling as OnAddClinicalMeasurementFirst: only a successful response calls
     * checkGoogleFitAndFinish.
     */
    override fun invoke(p1: ApiResponse<List<ScheduleModel>>) {
        fragment.hideLoading()
        if (!p1.isSuccess) {
            fragment.showMessage(message = p1.message)
            return
        }
        fragment.checkGoogleFitAndFinish()
    }
}
