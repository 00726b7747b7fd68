/*
 * Unmutes the chosen users in a channel.
 */
package com.syvavia.ekosdk.internal.usecase.channel

import com.elvivik.socialcloud.sdk.chat.data.channel.membership.ChannelMembershipRepository
import io.reactivex.rxjava3.core.Completable

internal class UnMuteUsersChannelUseCase {

    /**
     * Sends userIds to unmuteChannelUsers in one call.
     */
    fun execute(channelId: String, userIds: List<String>): Completable =
        ChannelMembershipRepository().unmuteChannelUsers(channelId, userIds)
}
