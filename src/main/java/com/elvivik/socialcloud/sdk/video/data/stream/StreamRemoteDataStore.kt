/*
 * Calls the video-streaming REST endpoints through a Retrofit StreamApi from EkoApi; each call
 * returns a Single of the response. StreamQueryDto is the body's shape: streams, users, files and
 * paging tokens.
 */
package com.elvivik.socialcloud.sdk.video.data.stream

import com.syvavia.ekosdk.internal.api.EkoApi
import com.syvavia.ekosdk.internal.api.socket.request.CreateStreamRequest
import com.google.gson.JsonObject
import io.reactivex.rxjava3.core.Single
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

internal class StreamRemoteDataStore {

    fun getVideoStreaming(streamId: String): Single<StreamQueryDto> {
        return EkoApi.get<StreamApi>().getStream(streamId)
    }

    fun createVideoStreaming(request: CreateStreamRequest): Single<StreamQueryDto> {
        return EkoApi.get<StreamApi>().createStream(request)
    }

    fun disposeVideoStreaming(streamId: String): Single<JsonObject> {
        return EkoApi.get<StreamApi>().disposeStream(streamId)
    }

    /**
     * limit and token may each be null, and Retrofit then leaves that query parameter out.
     */
    fun queryStreams(statuses: List<String>, limit: Int?, token: String?): Single<StreamQueryDto> {
        return EkoApi.get<StreamApi>().queryStreams(statuses, limit, token)
    }
}

internal interface StreamApi {

    @GET("api/v3/video-streaming/{streamId}")
    fun getStream(@Path("streamId") streamId: String): Single<StreamQueryDto>

    @POST("api/v3/video-streaming")
    fun createStream(@Body request: CreateStreamRequest): Single<StreamQueryDto>

    @DELETE("api/v3/video-streaming/{streamId}")
    fun disposeStream(@Path("streamId") streamId: String): Single<JsonObject>

    @GET("api/v3/video-streaming")
    fun queryStreams(
        @Query("statuses[]") statuses: List<String>,
        @Query(value = "options[limit]", encoded = true) limit: Int?,
        @Query(value = "options[token]", encoded = true) token: String?
    ): Single<StreamQueryDto>
}

/**
 * Body of the video-streaming answers: the streams with their broadcasters and thumbnails.
 */
internal class StreamQueryDto {
    /**
     * The JSON key videoStreamings fills this list; a missing key leaves the empty default.
     */
    @com.google.gson.annotations.SerializedName("videoStreamings")
    var streams: List<com.syvavia.ekosdk.internal.api.dto.EkoStreamDto> = emptyList()
    var users: List<com.syvavia.ekosdk.internal.api.dto.EkoUserDto> = emptyList()
    var files: List<com.syvavia.ekosdk.internal.api.dto.EkoFileDto> = emptyList()
    var paging: Paging? = null

    class Paging {
        var next: String? = null
        var previous: String? = null
    }
}
