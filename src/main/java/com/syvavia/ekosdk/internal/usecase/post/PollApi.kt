/*
 * Declares the Retrofit endpoints for poll create, read, update, delete and vote; every call
 * except delete answers with a PollListResponse, whose polls persistFirst stores locally.
 */
package com.syvavia.ekosdk.internal.usecase.post

import com.google.gson.JsonObject
import com.syvavia.ekosdk.internal.api.dto.EkoPollDto
import io.reactivex.rxjava3.core.Single
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

internal interface PollApi {

    @POST("api/v3/polls")
    fun createPoll(@Body body: JsonObject): Single<PollListResponse>

    @GET("api/v3/polls/{pollId}")
    fun getPoll(@Path("pollId") pollId: String): Single<PollListResponse>

    @PUT("api/v3/polls/{pollId}")
    fun updatePoll(@Path("pollId") pollId: String, @Body body: JsonObject): Single<PollListResponse>

    /**
     * Delete returns a raw JsonObject, not a poll list, so there is nothing for persistFirst to
     * store.
     */
    @DELETE("api/v3/polls/{pollId}")
    fun deletePoll(@Path("pollId") pollId: String): Single<JsonObject>

    @POST("api/v3/polls/{pollId}/votes")
    fun votePoll(@Path("pollId") pollId: String, @Body body: JsonObject): Single<PollListResponse>
}

internal class PollListResponse {
    var polls: List<EkoPollDto> = emptyList()
}
