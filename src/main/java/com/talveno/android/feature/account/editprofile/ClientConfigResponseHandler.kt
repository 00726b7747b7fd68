/*
 * Implements the function type (ApiResponse<ClientConfig>) -> Unit so a client-config result is
 * passed unchanged to the fragment's updateConfiguration.
 */
package com.talveno.android.feature.account.editprofile

import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.ClientConfig

internal class ClientConfigResponseHandler(private val fragment: EditProfileFragment) :
    ((ApiResponse<ClientConfig>) -> Unit) {

    override fun invoke(response: ApiResponse<ClientConfig>) {
        fragment.updateConfiguration(response)
    }
}
