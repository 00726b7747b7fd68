/*
 * Declares the suspend calls for legal consent data: reading one consent by id, accepting it,
 * listing access links, revoking health info access through an access link, and accepting a group
 * access link. Each call returns its result wrapped in ApiResponse.
 */
package com.talveno.android.data.repositories

import com.talveno.android.data.models.AccessLinkModel
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.LegalConsentModel
import com.talveno.android.data.models.UserLegalConsent

interface LegalConsentRepository {

    suspend fun getLegalConsent(
        legalConsentId: String
    ): ApiResponse<LegalConsentModel>

    suspend fun acceptLegalConsent(
        legalConsentId: String
    ): ApiResponse<UserLegalConsent>

    suspend fun getAccessLinksConsents(): ApiResponse<List<AccessLinkModel>>

    suspend fun revokeHealthInfoAccess(
        accessLinkId: String?
    ): ApiResponse<AccessLinkModel>

    suspend fun acceptGroupAccessLink(
        accessLinkId: String?,
        groupId: String?
    ): ApiResponse<AccessLinkModel>
}
