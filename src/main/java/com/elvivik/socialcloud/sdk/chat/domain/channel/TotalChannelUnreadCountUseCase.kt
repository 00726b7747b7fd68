package com.elvivik.socialcloud.sdk.chat.domain.channel

import com.elvivik.socialcloud.sdk.chat.data.channel.ChannelRepository
import io.reactivex.rxjava3.core.Flowable

/**
 * The sum of the unread counts of the channels the current user has joined.
 */
internal class TotalChannelUnreadCountUseCase {

    fun execute(): Flowable<Int> =
        ChannelRepository().getAllJoinedChannels().map { channels -> channels.sumOf { it.getUnreadCount() } }
}
