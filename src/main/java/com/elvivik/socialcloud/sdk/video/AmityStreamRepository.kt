/*
 * Stream-data entry point where each call creates a fresh use case and converts its RxJava 3
 * result to RxJava 2 with toV2. getStreams returns only a query builder, and getStream is a
 * deprecated alias of observeStream.
 */
package com.elvivik.socialcloud.sdk.video

import com.elvivik.socialcloud.sdk.video.model.AmityBroadcastResolution
import com.elvivik.socialcloud.sdk.video.stream.AmityStream
import com.elvivik.socialcloud.sdk.video.stream.AmityStreamQuery
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.usecase.stream.CreateStreamUseCase
import com.syvavia.ekosdk.internal.usecase.stream.FetchStreamUseCase
import com.syvavia.ekosdk.internal.usecase.stream.ObserveStreamUseCase

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single

/**
 * AmityStreamRepository   -   Describe a repository for managing the video stream.
 */
class AmityStreamRepository {

    fun getStreams(): AmityStreamQuery.Builder {
        return AmityStreamQuery.Builder()
    }

    @Deprecated("Please use observeStream(streamId: String) instead")
    fun getStream(streamId: String): Flowable<AmityStream> = observeStream(streamId)

    fun fetchStream(streamId: String): Completable {
        // Returns a Completable that carries no stream value; observeStream is the method that
        // emits AmityStream items.
        return FetchStreamUseCase().execute(streamId).toV2()
    }

    fun observeStream(streamId: String): Flowable<AmityStream> {
        return ObserveStreamUseCase().execute(streamId).toV2()
    }

    /**
     * thumbnailFileId is optional and defaults to null.
     */
    fun createVideoStream(title: String, description: String, resolution: AmityBroadcastResolution, thumbnailFileId: String? = null): Single<AmityStream> {
        return CreateStreamUseCase().execute(title, description, resolution, thumbnailFileId).toV2()
    }
}
