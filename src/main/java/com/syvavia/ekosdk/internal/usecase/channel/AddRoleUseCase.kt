/*
 * Assigns one role to the listed users in a channel by delegating to the membership repository; it
 * completes without a value.
 */
package com.syvavia.ekosdk.internal.usecase.channel

import com.elvivik.socialcloud.sdk.chat.data.channel.membership.ChannelMembershipRepository

import io.reactivex.rxjava3.core.Completable

class AddRoleUseCase {
  fun execute(channelId: String, role: String, userIds: List<String>): Completable {
    return ChannelMembershipRepository().assignChannelRole(channelId, role, userIds)
  }
}
