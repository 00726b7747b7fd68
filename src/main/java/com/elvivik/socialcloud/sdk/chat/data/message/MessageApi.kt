/*
 * Declares the Retrofit endpoints for chat messages: create, fetch, edit, delete, flag, unflag, a
 * per-user flag check and a filtered, paged message query. Each call returns an RxJava Single, so
 * the request is only sent when the Single is subscribed. Callers get either a MessageQueryDto, a
 * deletion DTO or a raw JSON object, depending on the endpoint.
 */
package com.elvivik.socialcloud.sdk.chat.data.message

import com.syvavia.ekosdk.internal.api.dto.EkoDeletionDto
import com.syvavia.ekosdk.internal.api.dto.MessageQueryDto
import com.syvavia.ekosdk.internal.api.socket.request.CreateMessageRequest
import com.syvavia.ekosdk.internal.api.socket.request.MessageUpdateDataRequest
import com.google.gson.JsonObject

import io.reactivex.rxjava3.core.Single

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

internal interface MessageApi {

    @POST("api/v3/messages")
    fun createMessage(@Body request: CreateMessageRequest): Single<MessageQueryDto>

    @GET("api/v3/messages/{messageId}")
    fun getMessage(@Path("messageId") messageId: String): Single<MessageQueryDto>

    @PUT("api/v3/messages/{messageId}")
    fun updateMessage(@Path("messageId") messageId: String, @Body request: MessageUpdateDataRequest): Single<MessageQueryDto>

    @DELETE("api/v3/messages/{messageId}")
    fun deleteMessage(@Path("messageId") messageId: String): Single<EkoDeletionDto>

    @POST("api/v3/messages/{messageId}/flag")
    fun flagMessage(@Path("messageId") messageId: String): Single<MessageQueryDto>

    /**
     * Unflagging uses DELETE on its own sub-path rather than on the flag path used by flagMessage.
     */
    @DELETE("api/v3/messages/{messageId}/unflag")
    fun unflagMessage(@Path("messageId") messageId: String): Single<MessageQueryDto>

    /**
     * The raw JsonObject is returned untyped, so the caller must read the flag result out of it.
     */
    @GET("api/v3/messages/{messageId}/isFlaggedByMe")
    fun isFlaggedByMe(@Path("messageId") messageId: String): Single<JsonObject>

    /**
     * Retrofit leaves out any query parameter whose value is null, so callers set only the filters
     * they need. A list is sent as one repeated key per element. With encoded = true, Retrofit
     * sends the name and value as given, which keeps the option brackets literal. dataType goes
     * out as "type", while type goes out as "options[type]".
     */
    @GET("api/v3/messages")
    fun queryMessages(
        @Query("channelId") channelId: String? = null,
        @Query("filterByParentId") filterByParentId: Boolean? = null,
        @Query("parentId") parentId: String? = null,
        @Query("isDeleted") isDeleted: Boolean? = null,
        @Query("tags") tags: List<String>? = null,
        @Query("excludeTags") excludeTags: List<String>? = null,
        @Query(value = "type", encoded = true) dataType: String? = null,
        @Query(value = "options[skip]", encoded = true) skip: Int? = null,
        @Query(value = "options[limit]", encoded = true) limit: Int? = null,
        @Query(value = "options[first]", encoded = true) first: Int? = null,
        @Query(value = "options[last]", encoded = true) last: Int? = null,
        @Query(value = "options[type]", encoded = true) type: String? = null,
        @Query(value = "options[token]", encoded = true) token: String? = null,
    ): Single<MessageQueryDto>
}
