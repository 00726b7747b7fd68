/*
 * Declares the Retrofit calls that create invitations, list them by invitor user id, and update
 * one invitation through a PUT to its id.
 */
package com.talveno.android.data.services

import com.google.gson.JsonObject
import com.talveno.android.data.models.ApiRequest
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.CreateInvitationRequest
import com.talveno.android.data.models.InvitationModel
import com.talveno.android.data.models.NullableFields
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface InvitationService {
    @POST("/api/invitations")
    suspend fun createInvitation(
        @Body request: ApiRequest<CreateInvitationRequest>,
    ): Response<ApiResponse<InvitationModel>>

    @GET("/api/invitations")
    suspend fun getUserInvitations(
        @Query("invitorUserId") invitorUserId: String,
    ): Response<ApiResponse<List<InvitationModel>>>

    /**
     * Resend and cancel target the same PUT endpoint and differ only in the body, so the body sent
     * decides which change is made. Here the wrapped JsonObject may be null, and the call is
     * tagged NullableFields.
     */
    @NullableFields
    @PUT("/api/invitations/{invitationId}")
    suspend fun resendInvitation(
        @Path("invitationId") invitationId: String,
        @Body request: ApiRequest<JsonObject?>,
    ): Response<ApiResponse<InvitationModel>>

    @PUT("/api/invitations/{invitationId}")
    suspend fun cancelInvitation(
        @Path("invitationId") invitationId: String,
        @Body request: ApiRequest<Any>,
    ): Response<ApiResponse<InvitationModel>>
}
