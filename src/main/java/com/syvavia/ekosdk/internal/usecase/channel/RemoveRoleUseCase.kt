/*
 * Takes a role away from users in a channel.
 */
package com.syvavia.ekosdk.internal.usecase.channel

import com.elvivik.socialcloud.sdk.chat.data.channel.membership.ChannelMembershipRepository
import io.reactivex.rxjava3.core.Completable

internal class RemoveRoleUseCase {

    /**
     * Unassigns the one role from every listed user in a single call.
     */
    fun execute(channelId: String, role: String, userIds: List<String>): Completable =
        ChannelMembershipRepository().unassignChannelRole(channelId, role, userIds)
}
