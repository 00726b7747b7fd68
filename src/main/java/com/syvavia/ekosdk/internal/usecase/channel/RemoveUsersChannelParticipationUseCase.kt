/*
 * Removes members from a channel.
 */
package com.syvavia.ekosdk.internal.usecase.channel

import com.elvivik.socialcloud.sdk.chat.channel.AmityChannel
import com.elvivik.socialcloud.sdk.chat.data.channel.membership.ChannelMembershipRepository
import io.reactivex.rxjava3.core.Single

internal class RemoveUsersChannelParticipationUseCase {

    /**
     * Emits the channel the repository returns, rather than a Completable as most other membership
     * calls do.
     */
    fun execute(channelId: String, userIds: List<String>): Single<AmityChannel> =
        ChannelMembershipRepository().removeChannelMembers(channelId, userIds)
}
