/*
 * Joins a channel and returns the joined channel in public form.
 */
package com.syvavia.ekosdk.internal.usecase.channel

import com.elvivik.socialcloud.sdk.chat.channel.AmityChannel
import com.elvivik.socialcloud.sdk.chat.data.channel.ChannelRepository
import com.elvivik.socialcloud.sdk.chat.domain.channel.ChannelComposerUseCase
import io.reactivex.rxjava3.core.Single

internal class JoinChannelUseCase {

    /**
     * Passes the emitted channel through a new ChannelComposerUseCase before it reaches the
     * caller.
     */
    fun execute(channelId: String): Single<AmityChannel> =
        ChannelRepository().joinChannel(channelId).map { ChannelComposerUseCase().execute(it) }
}
