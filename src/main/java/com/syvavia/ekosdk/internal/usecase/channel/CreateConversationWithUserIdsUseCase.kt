/*
 * Creates a conversation channel from the given options and emits it after the channel composer
 * has run on it. A failed create arrives as the Single's error.
 */
package com.syvavia.ekosdk.internal.usecase.channel

import com.elvivik.socialcloud.sdk.chat.channel.AmityChannel
import com.elvivik.socialcloud.sdk.chat.channel.ChannelCreateOption
import com.elvivik.socialcloud.sdk.chat.data.channel.ChannelRepository
import com.elvivik.socialcloud.sdk.chat.domain.channel.ChannelComposerUseCase

import io.reactivex.rxjava3.core.Single

class CreateConversationWithUserIdsUseCase {

  fun execute(option: ChannelCreateOption): Single<AmityChannel> {
    return ChannelRepository().createConversationChannel(option)
        .map { ChannelComposerUseCase().execute(it) }
  }
}
