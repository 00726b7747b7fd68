package com.elvivik.socialcloud.sdk.video.domain

import com.elvivik.socialcloud.sdk.video.StreamBroadcasterClient
import com.elvivik.socialcloud.sdk.video.StreamBroadcasterRepository
import com.elvivik.socialcloud.sdk.video.model.AmityBroadcasterData
import io.reactivex.rxjava3.core.Single

/**
 * An existing stream's id and broadcasting url; fails when the stream has no url.
 */
internal class GetVideoStreamingUC {

    fun execute(streamId: String): Single<AmityBroadcasterData> =
        StreamBroadcasterRepository().getVideoStreaming(streamId)
            .map { AmityBroadcasterData(it.streamId, it.broadcastingUrl ?: throw StreamBroadcasterClient.noBroadcastUrl(it.streamId)) }
}
