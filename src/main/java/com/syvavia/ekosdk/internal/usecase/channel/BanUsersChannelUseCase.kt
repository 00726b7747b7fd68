/*
 * Bans the listed users from a channel by delegating to the membership repository; the Completable
 * signals only success or failure.
 */
package com.syvavia.ekosdk.internal.usecase.channel

import com.elvivik.socialcloud.sdk.chat.data.channel.membership.ChannelMembershipRepository

import io.reactivex.rxjava3.core.Completable

class BanUsersChannelUseCase {
  fun execute(channelId: String, userIds: List<String>): Completable {
    return ChannelMembershipRepository().banChannelUsers(channelId, userIds)
  }
}
