/*
 * Callback for a schedule-list response that does the same thing on success or failure. It first
 * clears the fragment's loading state and then runs the fragment's Google Fit check-and-finish
 * step.
 */
package com.talveno.android.feature.health.schedule.addtask.measurement

import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.ScheduleModel

internal class OnAddClinicalMeasurementFirst(private val fragment: AddClinicalMeasurementFragment) :
    Function1<ApiResponse<List<ScheduleModel>>, Unit> {
    override fun invoke(p1: ApiResponse<List<ScheduleModel>>) {
        fragment.hideLoading()
        fragment.checkGoogleFitAndFinish()
    }
}
