/*
 * Gives the broadcaster one StreamBroadcasterFunction object that creates, reads and disposes
 * video streams through new StreamRepository instances. Creation yields a stream id paired with
 * its broadcasting url. Reads fetch the stream first and then take the first value the repository
 * observes.
 */
package com.elvivik.socialcloud.sdk.video

import com.elvivik.socialcloud.sdk.core.error.AmityError
import com.elvivik.socialcloud.sdk.core.error.AmityException
import com.elvivik.socialcloud.sdk.streamapi.PartialStreamData
import com.elvivik.socialcloud.sdk.video.data.stream.StreamRepository
import com.elvivik.socialcloud.sdk.video.model.AmityBroadcastResolution
import com.elvivik.socialcloud.sdk.video.stream.AmityStream
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

/**
 * The stream operations a broadcaster needs, served by the stream repository.
 */
internal object StreamBroadcasterClient {

    val function: StreamBroadcasterFunction = object : StreamBroadcasterFunction {

        override fun createVideoStreaming(
            title: String,
            description: String,
            resolution: AmityBroadcastResolution,
            thumbnailFileId: String?
        ): Single<Pair<String, String>> =
            StreamRepository().createStreamBroadcaster(title, description, resolution, thumbnailFileId)
                .map { (streamId, url) -> streamId to (url ?: throw noBroadcastUrl(streamId)) }

        override fun getStreamData(streamId: String): Single<PartialStreamData> =
            StreamRepository().fetchStream(streamId)
                .andThen(StreamRepository().observeStream(streamId).firstOrError())
                .map {
                    // isLive is true only for LIVE; a null resolution becomes "" and a null
                    // broadcaster url stays null.
                    PartialStreamData(it.streamId, it.status == AmityStream.Status.LIVE, it.resolution ?: "", it.broadcasterData?.url)
                }

        override fun disposeVideoStreaming(streamId: String): Completable =
            StreamRepository().disposeVideoStreaming(streamId)
    }

    internal fun noBroadcastUrl(streamId: String) =
        AmityException.create("stream $streamId has no broadcasting url", null, AmityError.ITEM_NOT_FOUND)

    interface StreamBroadcasterFunction {
        fun createVideoStreaming(
            title: String,
            description: String,
            resolution: AmityBroadcastResolution,
            thumbnailFileId: String?
        ): Single<Pair<String, String>>

        fun getStreamData(streamId: String): Single<PartialStreamData>

        fun disposeVideoStreaming(streamId: String): Completable
    }
}
