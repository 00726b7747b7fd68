/*
 * Observes one stream by id as an RxJava 3 Flowable, taken directly from the stream repository.
 */
package com.syvavia.ekosdk.internal.usecase.stream

import com.elvivik.socialcloud.sdk.video.data.stream.StreamRepository
import com.elvivik.socialcloud.sdk.video.stream.AmityStream
import io.reactivex.rxjava3.core.Flowable

internal class ObserveStreamUseCase {

    fun execute(streamId: String): Flowable<AmityStream> = StreamRepository().observeStream(streamId)
}
