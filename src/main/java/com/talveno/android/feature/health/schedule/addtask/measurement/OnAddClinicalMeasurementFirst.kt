package com.talveno.android.feature.health.schedule.addtask.measurement

import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.ScheduleModel

internal class OnAddClinicalMeasurementFirst(private val fragment: AddClinicalMeasurementFragment) :
    Function1<ApiResponse<List<ScheduleModel>>, Unit> {
    /**
     * Both outcomes hide loading; a failure is shown and the screen stays open, while success
     * goes on to checkGoogleFitAndFinish.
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
