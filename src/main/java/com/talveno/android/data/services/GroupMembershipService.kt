/*
 * Declares the Retrofit calls for a user's groups and memberships, the member detail fields a
 * group defines, and the membership detail records and supplements a user submits. Group field
 * definitions are read by group id. Detail records are listed by user, created with POST, and
 * changed or removed by their own id. Supplements are queried by user and, optionally, by detail
 * id. Each call returns a Response wrapper, so the caller checks the status before reading the
 * data.
 */
package com.talveno.android.data.services

import com.talveno.android.data.models.ApiRequest
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.Group
import com.talveno.android.data.models.GroupMemberDetails
import com.talveno.android.data.models.GroupMembershipDetail
import com.talveno.android.data.models.GroupMembershipDetailSupplement
import com.talveno.android.data.models.GroupMembershipDto
import com.talveno.android.data.models.UserGroup
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface GroupMembershipService {
    /**
     * A null groupMembershipDetailId makes Retrofit omit that query parameter, so only the userId
     * filter is sent.
     */
    @GET("/api/group-membership-detail-supplements")
    suspend fun getDetailSupplementsRequest(
        @Query("userId") userId: String,
        @Query("groupMembershipDetailId") groupMembershipDetailId: String?,
    ): Response<ApiResponse<List<GroupMembershipDetailSupplement>>>

    @GET("/api/group-membership-details")
    suspend fun getGroupMembershipDetails(
        @Query("userId") userId: String
    ): Response<ApiResponse<List<GroupMembershipDetail>>>

    @POST("/api/group-membership-details")
    suspend fun setGroupMembershipDetail(
        @Body request: ApiRequest<GroupMembershipDetail>
    ): Response<ApiResponse<GroupMembershipDetail>>

    /**
     * With a Void body type the body is always null, so success comes from the status code alone.
     */
    @DELETE("/api/group-membership-details/{groupMembershipDetailId}")
    suspend fun deleteGroupMembershipDetail(
        @Path("groupMembershipDetailId") groupMembershipDetailId: String,
    ): Response<Void?>

    @PUT("/api/group-membership-details/{groupMembershipDetailId}")
    suspend fun updateGroupMembershipDetail(
        @Path("groupMembershipDetailId") groupMembershipDetailId: String,
        @Body request: ApiRequest<GroupMembershipDetail>,
    ): Response<ApiResponse<GroupMembershipDetail>>

    @POST("/api/group-membership-detail-supplements")
    suspend fun setDetailSupplementsRequest(
        @Body request: ApiRequest<GroupMembershipDetailSupplement>
    ): Response<ApiResponse<GroupMembershipDetailSupplement>>

    /**
     * userId defaults to the literal me, the same value other services fix in their query strings.
     * This call and getUserGroups below share that default.
     */
    @GET("/api/group-memberships")
    suspend fun getGroupMembership(
        @Query("userId") userId: String = "me"
    ): Response<ApiResponse<List<UserGroup>>>

    @GET("/api/groups")
    suspend fun getUserGroups(
        @Query("userId") userId: String = "me"
    ): Response<ApiResponse<List<Group>>>

    /**
     * Posts a single GroupMembershipDto but parses the response data as a list of UserGroup
     * records.
     */
    @POST("/api/group-memberships")
    suspend fun joinUserGroupMembership(
        @Body request: ApiRequest<GroupMembershipDto>
    ): Response<ApiResponse<List<UserGroup>>>

    @PUT("/api/group-memberships/{groupMembershipId}")
    suspend fun updateGroupMembership(
        @Path("groupMembershipId") groupMembershipId: String,
        @Body request: ApiRequest<UserGroup>
    ): Response<ApiResponse<UserGroup>>

    @GET("/api/groups/{groupId}/group-member-details")
    suspend fun getGroupMemberDetailsFields(
        @Path("groupId") groupId: String?
    ): Response<ApiResponse<List<GroupMemberDetails>>>

    /**
     * As with the detail delete, a Void body means the caller judges success by the status code.
     */
    @DELETE("/api/group-memberships/{groupMembershipId}")
    suspend fun deleteGroupMembership(
        @Path("groupMembershipId") groupMembershipId: String
    ): Response<Void?>
}
