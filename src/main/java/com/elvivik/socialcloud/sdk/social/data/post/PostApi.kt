/*
 * Declares the Retrofit endpoints for posts: create, update, delete, query, single fetch, flag and
 * unflag, approve and decline, paged global feeds, and a check of whether the current user flagged
 * a post. Retrofit builds the implementation from these annotations, and each call returns an
 * RxJava Single that emits one parsed response body or an error. Most methods return
 * EkoPostQueryDto, the same bundle type that PostEventPersister writes into the local stores.
 * Paths mix the v3, v4 and v5 API versions.
 */
package com.elvivik.socialcloud.sdk.social.data.post

import com.syvavia.ekosdk.internal.api.dto.EkoDeletionDto
import com.syvavia.ekosdk.internal.api.dto.EkoPostQueryDto
import com.syvavia.ekosdk.internal.api.socket.request.CreatePostV4Request
import com.syvavia.ekosdk.internal.api.socket.request.PostUpdateRequest
import com.google.gson.JsonObject
import io.reactivex.rxjava3.core.Single
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

internal interface PostApi {

    @POST("api/v4/posts")
    fun createPost(@Body request: CreatePostV4Request): Single<EkoPostQueryDto>

    @PUT("api/v4/posts/{postId}")
    fun updatePost(
        @Path("postId") postId: String? = null,
        @Body request: PostUpdateRequest? = null
    ): Single<EkoPostQueryDto>

    /**
     * The boolean goes out as the "permanent" query parameter; when it is null, Retrofit leaves
     * the parameter out of the URL.
     */
    @DELETE("api/v4/posts/{postId}")
    fun deletePost(
        @Path("postId") postId: String? = null,
        @Query("permanent") isIncludeDeleted: Boolean? = null
    ): Single<EkoDeletionDto>

    /**
     * Retrofit drops each null argument from the URL, and a list repeats its key, so feedTypes
     * ["a", "b"] becomes feedType=a&feedType=b. encoded = true sends the brackets in
     * options[limit] and options[token] without escaping them.
     */
    @GET("api/v4/posts")
    fun queryPosts(
        @Query("targetType") targetType: String? = null,
        @Query("targetId") targetId: String? = null,
        @Query("sortBy") sortBy: String? = null,
        @Query("isDeleted") isDeleted: Boolean? = null,
        @Query("feedType") feedTypes: List<String>? = null,
        @Query("dataTypes") type: List<String>? = null,
        @Query("matchingOnlyParentPost") matchingOnlyParentPost: Boolean? = null,
        @Query("options[limit]", encoded = true) limit: Int? = null,
        @Query("options[token]", encoded = true) token: String? = null
    ): Single<EkoPostQueryDto>

    @POST("api/v3/posts/{postId}/flag")
    fun flagPost(@Path("postId") postId: String? = null): Single<EkoPostQueryDto>

    @DELETE("api/v3/posts/{postId}/unflag")
    fun unflagPost(@Path("postId") postId: String? = null): Single<EkoPostQueryDto>

    @GET("api/v3/posts/{postId}")
    fun getPost(@Path("postId") postId: String? = null): Single<EkoPostQueryDto>

    @POST("api/v3/posts/{postId}/approve")
    fun approvePost(@Path("postId") postId: String? = null): Single<EkoPostQueryDto>

    @POST("api/v3/posts/{postId}/decline")
    fun declinePost(@Path("postId") postId: String? = null): Single<EkoPostQueryDto>

    /**
     * The v5 and v4 global feeds take the same paging pair: a page size and the token returned
     * with the previous page.
     */
    @GET("api/v5/me/global-feeds")
    fun globalFeedV5(
        @Query("limit") limit: Int? = null,
        @Query("token") nextPageToken: String? = null
    ): Single<EkoPostQueryDto>

    @GET("api/v4/me/global-feeds")
    fun globalFeedV4(
        @Query("limit") limit: Int? = null,
        @Query("token") nextPageToken: String? = null
    ): Single<EkoPostQueryDto>

    /**
     * Returns a raw JsonObject rather than a typed DTO, so the caller must parse the result
     * itself.
     */
    @GET("api/v3/posts/{postId}/isflagbyme")
    fun isFlaggedByMe(@Path("postId") postId: String? = null): Single<JsonObject>
}
