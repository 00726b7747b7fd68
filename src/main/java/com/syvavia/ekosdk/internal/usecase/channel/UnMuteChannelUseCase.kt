/*
 * Unmutes the channel itself.
 */
package com.syvavia.ekosdk.internal.usecase.channel

import com.elvivik.socialcloud.sdk.chat.data.channel.membership.ChannelMembershipRepository
import io.reactivex.rxjava3.core.Completable

internal class UnMuteChannelUseCase {

    /**
     * Unlike UnMuteUsersChannelUseCase, this takes no user ids; only the channel id is sent.
     */
    fun execute(channelId: String): Completable =
        ChannelMembershipRepository().unmuteChannel(channelId)
}
