/*
 * Adds users to a channel through the membership repository and emits the resulting channel
 * without the composer step that the creation use cases apply.
 */
package com.syvavia.ekosdk.internal.usecase.channel

import com.elvivik.socialcloud.sdk.chat.channel.AmityChannel
import com.elvivik.socialcloud.sdk.chat.data.channel.membership.ChannelMembershipRepository

import io.reactivex.rxjava3.core.Single

class AddUsersChannelParticipationUseCase {

  fun execute(channelId: String, userIds: List<String>): Single<AmityChannel> {
    return ChannelMembershipRepository().addChannelMembers(channelId, userIds)
  }

}
