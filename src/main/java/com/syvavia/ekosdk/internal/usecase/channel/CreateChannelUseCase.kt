/*
 * Creates a channel of the given creation type and options with a null channel id, then composes
 * the single returned channel before emitting it.
 */
package com.syvavia.ekosdk.internal.usecase.channel

import com.elvivik.socialcloud.sdk.chat.channel.AmityChannel
import com.elvivik.socialcloud.sdk.chat.channel.AmityChannelCreator
import com.elvivik.socialcloud.sdk.chat.channel.ChannelCreateOption
import com.elvivik.socialcloud.sdk.chat.data.channel.ChannelRepository
import com.elvivik.socialcloud.sdk.chat.domain.channel.ChannelComposerUseCase

import io.reactivex.rxjava3.core.Single

class CreateChannelUseCase {

    fun execute(creationType: AmityChannelCreator.CreationType, option: ChannelCreateOption): Single<AmityChannel> {
        return ChannelRepository()
                .createChannel(null, creationType, option)
                .map {
                    // A new composer is built for each emission, and errors from the create call
                    // pass through untouched.
                    ChannelComposerUseCase().execute(it)
                }
    }

}
