/*
 * Reads one support option of a group, addressed by a slug, and submits a request to a support
 * option addressed by its id. The slug and the id are separate path values. The request body is a
 * flat string-to-string map, and the Unit response data carries no payload.
 */
package com.talveno.android.data.services

import com.talveno.android.data.models.ApiRequest
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.GroupSupportOption
import kotlin.Unit
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface GroupSupportService {
    @GET("/api/groups/{groupId}/support-options/{slug}")
    suspend fun getGroupSupportOption(
        @Path("groupId") groupId: String,
        @Path("slug") slug: String
    ): Response<ApiResponse<GroupSupportOption>>

    @POST("/api/groups/{groupId}/support-options/{supportOptionId}/requests")
    suspend fun submitGroupSupportRequest(
        @Path("groupId") groupId: String,
        @Path("supportOptionId") supportOptionId: String,
        @Body request: ApiRequest<Map<String, String>>
    ): Response<ApiResponse<Unit>>
}
