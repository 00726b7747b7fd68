/*
 * Leaves one channel.
 */
package com.syvavia.ekosdk.internal.usecase.channel

import com.elvivik.socialcloud.sdk.chat.data.channel.ChannelRepository
import io.reactivex.rxjava3.core.Completable

internal class LeaveChannelUseCase {

    /**
     * Returns the Completable straight from ChannelRepository.
     */
    fun execute(channelId: String): Completable =
        ChannelRepository().leaveChannel(channelId)
}
