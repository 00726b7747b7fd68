/*
 * Streams one user's membership in one channel from the membership repository, emitting each
 * update as a channel member object.
 */
package com.syvavia.ekosdk.internal.usecase.channel

import com.elvivik.socialcloud.sdk.chat.channel.AmityChannelMember
import com.elvivik.socialcloud.sdk.chat.data.channel.membership.ChannelMembershipRepository

import io.reactivex.rxjava3.core.Flowable

class GetChannelMemberUseCase {
  fun execute(channelId: String, userId: String): Flowable<AmityChannelMember> {
    return ChannelMembershipRepository().observeChannelMember(channelId, userId)
  }
}
