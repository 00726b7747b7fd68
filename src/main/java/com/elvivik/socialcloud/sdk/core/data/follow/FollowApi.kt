package com.elvivik.socialcloud.sdk.core.data.follow

import com.syvavia.ekosdk.internal.api.dto.EkoFollowListDto
import com.syvavia.ekosdk.internal.api.dto.EkoFollowQueryDto
import io.reactivex.rxjava3.core.Single
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * API about follow-feature
 */
internal interface FollowApi {
    /**
     * A user can send follow request to the specified user ID
     * @param userId : ID of the user to be followed
     */
    @POST("api/v4/me/following/{userId}")
    fun requestFollow(@Path("userId") userId: String? = null): Single<EkoFollowListDto>

    /**
     * A user can unfollow other User
     * @param userId : ID of the user to be unfollowed
     */
    @DELETE("api/v4/me/following/{userId}")
    fun unfollow(@Path("userId") userId: String? = null): Single<EkoFollowListDto>

    /**
     * A user can accept follow a request
     * @param userId : ID of the user to be accepted
     */
    @POST("api/v4/me/followers/{userId}")
    fun acceptFollow(@Path("userId") userId: String? = null): Single<EkoFollowListDto>

    /**
     * A user can decline a follow request
     * @param userId : ID of the user to be declined
     */
    @DELETE("api/v4/me/followers/{userId}")
    fun declineFollow(@Path("userId") userId: String? = null): Single<EkoFollowListDto>

    /**
     * Get the current user's follow data information
     */
    @GET("api/v4/me/followInfo")
    fun getMyFollowInfo(): Single<EkoFollowListDto>

    /**
     * Get the specified user's follow data information
     * @param userId : ID of specified user
     */
    @GET("api/v4/users/{userId}/followInfo")
    fun getUserFollowInfo(@Path("userId") userId: String? = null): Single<EkoFollowListDto>

    /**
     * A user can query owns followers
     * @param status the follow status to filter by
     * @param limit the maximum number of members to retrieve in this page
     * @param token a string token, used to retrieve the next page of content
     */
    @GET("api/v4/me/followers")
    fun queryMyFollowers(
            @Query("status") status: String? = null,
            @Query("limit") limit: Int? = null,
            @Query("token") token: String? = null
    ): Single<EkoFollowQueryDto>

    /**
     * A user can query owns following
     * @param status the follow status to filter by
     * @param limit the maximum number of users to retrieve in this page
     * @param token a string token, used to retrieve the next page of content
     */
    @GET("api/v4/me/following")
    fun queryMyFollowings(
            @Query("status") status: String? = null,
            @Query("limit") limit: Int? = null,
            @Query("token") token: String? = null
    ): Single<EkoFollowQueryDto>

    /**
     * Get Follower(s) of given userId
     * @param userId : ID of the user to get follower(s)
     * @param status the follow status to filter by
     * @param limit the maximum number of members to retrieve in this page
     * @param token a string token, used to retrieve the next page of content
     */
    @GET("api/v4/users/{userId}/followers")
    fun queryUserFollowers(
            @Path("userId") userId: String? = null,
            @Query("status") status: String? = null,
            @Query("limit") limit: Int? = null,
            @Query("token") token: String? = null
    ): Single<EkoFollowQueryDto>

    /**
     * Get Following user(s) of given userId
     * @param userId : ID of the user to get following user(s)
     * @param status the follow status to filter by
     * @param limit the maximum number of users to retrieve in this page
     * @param token a string token, used to retrieve the next page of content
     */
    @GET("api/v4/users/{userId}/following")
    fun queryUserFollowings(
            @Path("userId") userId: String? = null,
            @Query("status") status: String? = null,
            @Query("limit") limit: Int? = null,
            @Query("token") token: String? = null
    ): Single<EkoFollowQueryDto>
}
