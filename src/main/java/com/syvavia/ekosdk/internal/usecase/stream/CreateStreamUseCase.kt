/*
 * Creates a stream with title, description, broadcast resolution and an optional thumbnail file
 * id, emitting the created AmityStream from the stream repository.
 */
package com.syvavia.ekosdk.internal.usecase.stream

import com.elvivik.socialcloud.sdk.video.data.stream.StreamRepository
import com.elvivik.socialcloud.sdk.video.model.AmityBroadcastResolution
import com.elvivik.socialcloud.sdk.video.stream.AmityStream
import io.reactivex.rxjava3.core.Single

internal class CreateStreamUseCase {

    fun execute(title: String, description: String, resolution: AmityBroadcastResolution, thumbnailFileId: String?): Single<AmityStream> =
        StreamRepository().createStream(title, description, resolution, thumbnailFileId)
}
