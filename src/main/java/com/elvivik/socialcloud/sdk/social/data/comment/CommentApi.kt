/*
 * Declares the Retrofit endpoints for comments, each returning an RxJava 3 Single that emits once
 * or errors. Create, query, update, flag and unflag return the comment-and-user list DTO. The flag
 * check returns a raw JsonObject that callers read themselves, and delete uses the v4 path and
 * returns a deletion DTO.
 */
package com.elvivik.socialcloud.sdk.social.data.comment

import com.syvavia.ekosdk.internal.api.dto.EkoCommentAndUserListDto
import com.syvavia.ekosdk.internal.api.dto.EkoDeletionDto
import com.syvavia.ekosdk.internal.api.socket.request.CommentUpdateRequest
import com.syvavia.ekosdk.internal.api.socket.request.CreateCommentRequest
import com.google.gson.JsonObject
import io.reactivex.rxjava3.core.Single
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

internal interface CommentApi {

    @POST("api/v3/comments")
    fun createComment(@Body request: CreateCommentRequest): Single<EkoCommentAndUserListDto>

    /**
     * Every parameter defaults to null, and Retrofit leaves a null query parameter out of the URL,
     * so callers set only the filters they need. The options keys are marked encoded, so their
     * brackets are sent as written and not percent-encoded.
     */
    @GET("api/v3/comments")
    fun queryComments(
        @Query("referenceId") referenceId: String? = null,
        @Query("referenceType") referenceType: String? = null,
        @Query("filterByParentId") filterByParentId: Boolean? = null,
        @Query("parentId") parentId: String? = null,
        @Query("isDeleted") isDeleted: Boolean? = null,
        @Query("sortBy") sortBy: String? = null,
        @Query("options[limit]", encoded = true) limit: Int? = null,
        @Query("options[skip]", encoded = true) skip: Int? = null,
        @Query("options[first]", encoded = true) first: Int? = null,
        @Query("options[last]", encoded = true) last: Int? = null,
        @Query("options[type]", encoded = true) type: String? = null,
        @Query("options[token]", encoded = true) token: String? = null
    ): Single<EkoCommentAndUserListDto>

    /**
     * Retrofit rejects a null path value when it builds the request, so the nullable type does not
     * allow calls without an id.
     */
    @POST("api/v3/comments/{commentId}/flag")
    fun flagComment(
        @Path("commentId") commentId: String?
    ): Single<EkoCommentAndUserListDto>

    @DELETE("api/v3/comments/{commentId}/unflag")
    fun unflagComment(
        @Path("commentId") commentId: String?
    ): Single<EkoCommentAndUserListDto>

    /**
     * The answer comes back as an untyped JSON object, not a DTO.
     */
    @GET("api/v3/comments/{commentId}/isflagbyme")
    fun isFlaggedByMe(
        @Path("commentId") commentId: String?
    ): Single<JsonObject>

    @PUT("api/v3/comments/{commentId}")
    fun updateComment(@Path("commentId") commentId: String, @Body request: CommentUpdateRequest): Single<EkoCommentAndUserListDto>

    /**
     * Unlike the other parameters, permanent has no default and is always sent.
     */
    @DELETE("api/v4/comments/{commentId}")
    fun deleteComment(
        @Path("commentId") commentId: String?,
        @Query("permanent") permanent: Boolean
    ): Single<EkoDeletionDto>
}
