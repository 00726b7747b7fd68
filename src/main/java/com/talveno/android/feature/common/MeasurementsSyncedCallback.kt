/*
 * Logs an info message through Timber when the measurement sync response arrives, without reading
 * the response.
 */
package com.talveno.android.feature.common

import com.talveno.android.data.models.ApiResponse
import timber.log.Timber

internal object MeasurementsSyncedCallback : (ApiResponse<Unit>) -> Unit {
    override fun invoke(response: ApiResponse<Unit>) {
        Timber.i("Finished synching all measurements")
    }
}
