/*
 * Thin layer over StreamBroadcasterClient.function for broadcaster-side stream calls. Creation
 * maps the client's pair into AmityBroadcasterData, while get and dispose pass the client's
 * results through unchanged. Unlike AmityStreamRepository, everything stays as RxJava 3 types.
 */
package com.elvivik.socialcloud.sdk.video

import com.elvivik.socialcloud.sdk.streamapi.PartialStreamData
import com.elvivik.socialcloud.sdk.video.model.AmityBroadcastResolution
import com.elvivik.socialcloud.sdk.video.model.AmityBroadcasterData

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

/**
 * StreamBroadcasterRepository   -   Describe a repository for managing the broadcaster.
 */
class StreamBroadcasterRepository {

    fun createVideoStreaming(title: String, description: String, resolution: AmityBroadcastResolution, thumbnailFileId: String? = null): Single<AmityBroadcasterData> {
        return StreamBroadcasterClient.function.createVideoStreaming(title, description, resolution, thumbnailFileId)
            .map {
                // The pair's first value becomes the stream id and its second becomes the
                // broadcasting URL, matching how AmityStreamBroadcaster reads streamId and
                // broadcastingUrl.
                AmityBroadcasterData(it.first, it.second)
            }
    }

    fun getVideoStreaming(streamId: String): Single<PartialStreamData> {
        return StreamBroadcasterClient.function.getStreamData(streamId)
    }

    fun disposeVideoStreaming(streamId: String): Completable {
        return StreamBroadcasterClient.function.disposeVideoStreaming(streamId)
    }

}
