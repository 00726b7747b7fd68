/*
 * Covers group prizes, the user's prizes, prize instances and reward claims. Most reads are tied
 * to the current user through userId=me, either as a default parameter or written into the URL.
 */
package com.talveno.android.data.services

import com.talveno.android.data.models.ApiRequest
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.ClaimRequest
import com.talveno.android.data.models.GroupPrize
import com.talveno.android.data.models.PrizeInstanceModel
import com.talveno.android.data.models.PrizeModel
import com.talveno.android.data.models.ResultModel
import com.talveno.android.data.models.UserPrizeModel
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface PrizesService {
    @GET("/api/group-prizes")
    suspend fun getGroupPrizes(
        @Query("groupId") groupId: String
    ): Response<ApiResponse<List<GroupPrize>>>

    @GET("/api/user-prizes")
    suspend fun getUserPrizes(
        @Query("userId") userId: String = "me"
    ): Response<ApiResponse<List<UserPrizeModel>>>

    /**
     * The query is fixed in the URL and the method takes no arguments, so it can only ask for the
     * current user's merged list.
     */
    @GET("/api/prizes?userId=me")
    suspend fun getMergedPrizes(): Response<ApiResponse<List<PrizeModel>>>

    /**
     * togglePrize updates an existing user prize by id with PUT, while unlockPrize below creates
     * one with POST. Both send and receive UserPrizeModel.
     */
    @PUT("/api/user-prizes/{userPrizeId}")
    suspend fun togglePrize(
        @Path("userPrizeId") userPrizeId: String,
        @Body userPrize: ApiRequest<UserPrizeModel>
    ): Response<ApiResponse<UserPrizeModel>>

    @POST("/api/user-prizes")
    suspend fun unlockPrize(
        @Body userPrize: ApiRequest<UserPrizeModel>
    ): Response<ApiResponse<UserPrizeModel>>

    /**
     * Retrofit appends clientPrizeStatus after the fixed userId=me, so the query becomes
     * userId=me&clientPrizeStatus followed by the caller's value.
     */
    @GET("/api/prize-instances?userId=me")
    suspend fun getPrizesByClientStatus(
        @Query("clientPrizeStatus") clientPrizeStatus: String
    ): Response<ApiResponse<List<PrizeInstanceModel>>>

    @GET("/api/prize-instances/{prizeInstanceId}")
    suspend fun getPrizeInstance(
        @Path("prizeInstanceId") prizeInstanceId: String
    ): Response<ApiResponse<PrizeInstanceModel>>

    /**
     * Posts to the results collection rather than to a prize path, and returns the created
     * ResultModel.
     */
    @POST("/api/results")
    suspend fun claimRewardWithAmount(
        @Body claimRequest: ApiRequest<ClaimRequest>
    ): Response<ApiResponse<ResultModel>>
}
