/*
 * Disposes a stream by id through StreamBroadcasterRepository and returns its Completable.
 */
package com.elvivik.socialcloud.sdk.video.domain

import com.elvivik.socialcloud.sdk.video.StreamBroadcasterRepository
import io.reactivex.rxjava3.core.Completable

internal class DisposeVideoStreamingUC {

    fun execute(streamId: String): Completable = StreamBroadcasterRepository().disposeVideoStreaming(streamId)
}
