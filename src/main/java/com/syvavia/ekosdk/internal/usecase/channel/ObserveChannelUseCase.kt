/*
 * Streams one channel in public form.
 */
package com.syvavia.ekosdk.internal.usecase.channel

import com.elvivik.socialcloud.sdk.chat.channel.AmityChannel
import com.elvivik.socialcloud.sdk.chat.data.channel.ChannelRepository
import com.elvivik.socialcloud.sdk.chat.domain.channel.ChannelComposerUseCase
import io.reactivex.rxjava3.core.Flowable

internal class ObserveChannelUseCase {

    /**
     * Composes every emission from observeChannel with a new ChannelComposerUseCase, so updates
     * after the first are mapped too.
     */
    fun execute(channelId: String): Flowable<AmityChannel> =
        ChannelRepository().observeChannel(channelId).map { ChannelComposerUseCase().execute(it) }
}
