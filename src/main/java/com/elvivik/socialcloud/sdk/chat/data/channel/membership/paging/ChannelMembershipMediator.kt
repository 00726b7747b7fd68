package com.elvivik.socialcloud.sdk.chat.data.channel.membership.paging

import com.elvivik.socialcloud.sdk.chat.channel.AmityChannelMembershipSortOption
import com.elvivik.socialcloud.sdk.core.permission.AmityRoles
import com.elvivik.socialcloud.sdk.core.user.AmityMembershipType

/**
 * Pages the members of one channel; ChannelMembershipPagingDao reads them with a
 * ChannelMembershipKeyCreator of the same arguments and NONCE.
 */
internal class ChannelMembershipMediator(
    channelId: String,
    memberships: List<AmityMembershipType>,
    isMuted: Boolean?,
    roles: AmityRoles,
    sortOption: AmityChannelMembershipSortOption?
) : ChannelMembersMediator(channelId, memberships, isMuted, roles, sortOption?.apiKey, null, NONCE) {

    companion object {
        const val NONCE = 113
    }
}
