package com.elvivik.socialcloud.sdk.chat.data.channel.membership.paging

import com.elvivik.socialcloud.sdk.core.permission.AmityRoles
import com.elvivik.socialcloud.sdk.core.user.AmityMembershipType

/**
 * Pages the members of one channel that match a keyword; ChannelMemberSearchPagingDao reads them
 * with a ChannelMembershipKeyCreator of the same arguments and NONCE.
 */
internal class ChannelMemberSearchMediator(
    channelId: String,
    keyword: String,
    memberships: List<AmityMembershipType>,
    isMuted: Boolean?,
    roles: AmityRoles
) : ChannelMembersMediator(channelId, memberships, isMuted, roles, null, keyword, NONCE) {

    companion object {
        const val NONCE = 114
    }
}
