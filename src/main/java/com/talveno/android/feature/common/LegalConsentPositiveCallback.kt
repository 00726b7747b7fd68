/*
 * Callback for the legal consent response that ignores the response entirely.
 */
package com.talveno.android.feature.common

import com.talveno.android.data.models.ApiResponse

internal object LegalConsentPositiveCallback : (ApiResponse<String>) -> Unit {
    override fun invoke(response: ApiResponse<String>) {}
}
