/*
 * Joins a community by posting a JoinCommunityRequest to that community's memberships path. The
 * response data is typed as Unit, so no payload is expected.
 */
package com.talveno.android.data.services

import com.talveno.android.data.models.ApiRequest
import com.talveno.android.data.models.ApiResponse
import kotlin.Unit
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

interface CommunityService {
    @POST("/api/communities/{communityId}/memberships")
    suspend fun joinCommunity(
        @Path("communityId") communityId: String,
        @Body request: ApiRequest<JoinCommunityRequest>
    ): Response<ApiResponse<Unit>>
}
