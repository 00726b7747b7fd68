/*
 * Declares the Retrofit calls that read a legal consent by id, record that a user accepted it, and
 * create, update and list access links. Creating a link and updating one both send an
 * AccessLinkModel wrapped in ApiRequest and return the server's AccessLinkModel.
 */
package com.talveno.android.data.services

import com.talveno.android.data.models.AccessLinkModel
import com.talveno.android.data.models.ApiRequest
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.LegalConsentModel
import com.talveno.android.data.models.UserLegalConsent
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface LegalConsentService {
    @GET("/api/legal-consents/{legalConsentId}")
    suspend fun getLegalConsent(
        @Path("legalConsentId") legalConsentId: String,
    ): Response<ApiResponse<LegalConsentModel>>

    @POST("/api/user-legal-consents")
    suspend fun acceptLegalConsent(
        @Body request: ApiRequest<UserLegalConsent>
    ): Response<ApiResponse<UserLegalConsent>>

    @POST("/api/access-links")
    suspend fun acceptAccessLinkRequest(
        @Body request: ApiRequest<AccessLinkModel>
    ): Response<ApiResponse<AccessLinkModel>>

    @PUT("/api/access-links/{accessLinkId}")
    suspend fun updateAccessLinkRequest(
        @Path("accessLinkId") accessLinkId: String,
        @Body request: ApiRequest<AccessLinkModel>
    ): Response<ApiResponse<AccessLinkModel>>

    /**
     * consenterUserId is fixed to the literal me in the URL, so this call takes no arguments.
     */
    @GET("/api/access-links?consenterUserId=me")
    suspend fun getAccessLinksConsents(): Response<ApiResponse<List<AccessLinkModel>>>
}
