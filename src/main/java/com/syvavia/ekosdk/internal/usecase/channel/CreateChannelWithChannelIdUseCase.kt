/*
 * Follows the same flow as creating a channel, but the caller's channel id is passed to the
 * repository instead of null. The created channel is composed before it is emitted.
 */
package com.syvavia.ekosdk.internal.usecase.channel

import com.elvivik.socialcloud.sdk.chat.channel.AmityChannel
import com.elvivik.socialcloud.sdk.chat.channel.AmityChannelCreator
import com.elvivik.socialcloud.sdk.chat.channel.ChannelCreateOption
import com.elvivik.socialcloud.sdk.chat.data.channel.ChannelRepository
import com.elvivik.socialcloud.sdk.chat.domain.channel.ChannelComposerUseCase

import io.reactivex.rxjava3.core.Single

class CreateChannelWithChannelIdUseCase {

    fun execute(channelId: String, creationType: AmityChannelCreator.CreationType, option: ChannelCreateOption): Single<AmityChannel> {
        return ChannelRepository()
                .createChannel(channelId, creationType, option)
                .map {
                    // Composition runs only on success; a failed create skips this map.
                    ChannelComposerUseCase().execute(it)
                }
    }

}
