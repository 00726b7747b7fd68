/*
 * Callback that ignores the response's content and, for any result, hides the fragment's loading
 * state and then finishes its activity.
 */
package com.talveno.android.feature.health.schedule.addtask.measurement

import com.talveno.android.data.models.ApiResponse

internal class GoogleFitFinishCallback(private val fragment: AddClinicalMeasurementFragment) : Function1<ApiResponse<Unit>, Unit> {
    override fun invoke(p1: ApiResponse<Unit>) {
        fragment.hideLoading()
        fragment.finishActivity()
    }

}
