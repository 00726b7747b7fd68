/*
 * Searches a channel's members by keyword as a PagingData stream. It first converts the requested
 * public memberships into membership types and an optional muted flag.
 */
package com.syvavia.ekosdk.internal.usecase.channel

import androidx.paging.PagingData
import com.elvivik.socialcloud.sdk.chat.channel.AmityChannelMember
import com.elvivik.socialcloud.sdk.chat.channel.AmityChannelMembership
import com.elvivik.socialcloud.sdk.chat.data.channel.membership.ChannelMembershipRepository
import com.elvivik.socialcloud.sdk.core.permission.AmityRoles
import com.elvivik.socialcloud.sdk.core.user.AmityMembershipType
import io.reactivex.rxjava3.core.Flowable

/**
 * MUTED is a member who is muted; the other memberships map to the membership type of the same
 * name.
 */
internal class SearchChannelMembershipPagingSourceUseCase {

    /**
     * For example, [MUTED] gives types [MEMBER] and isMuted true, [MUTED, BANNED] gives [MEMBER,
     * BANNED] and null, and an empty list gives [] and null.
     */
    fun execute(
        channelId: String,
        memberships: List<AmityChannelMembership>,
        roles: AmityRoles,
        keyword: String
    ): Flowable<PagingData<AmityChannelMember>> {
        // distinct() keeps MEMBER only once when several non-banned memberships are requested.
        val types = memberships.map {
            if (it == AmityChannelMembership.BANNED) AmityMembershipType.BANNED else AmityMembershipType.MEMBER
        }.distinct()
        // Requires muted only when every requested membership is MUTED; any mix leaves muted state
        // unfiltered.
        val isMuted = if (memberships.isNotEmpty() && memberships.all { it == AmityChannelMembership.MUTED }) true else null
        return ChannelMembershipRepository().searchChannelMembershipPagingData(channelId, types, isMuted, roles, keyword)
    }
}
