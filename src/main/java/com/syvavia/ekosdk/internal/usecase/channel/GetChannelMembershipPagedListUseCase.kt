/*
 * Builds a paged-list stream of channel members. The filter is unpacked into its membership
 * setting and muted flag, and these are passed with the roles and sort option to the membership
 * repository.
 */
package com.syvavia.ekosdk.internal.usecase.channel

import androidx.paging.PagedList

import com.elvivik.socialcloud.sdk.chat.channel.AmityChannelMember
import com.elvivik.socialcloud.sdk.chat.channel.AmityChannelMembershipFilter
import com.elvivik.socialcloud.sdk.chat.channel.AmityChannelMembershipSortOption
import com.elvivik.socialcloud.sdk.chat.data.channel.membership.ChannelMembershipRepository
import com.elvivik.socialcloud.sdk.core.permission.AmityRoles

import io.reactivex.rxjava3.core.Flowable

class GetChannelMembershipPagedListUseCase {

    /**
     * Each call creates a new repository, and the filter object itself is not forwarded.
     */
    fun execute(channelId: String, roles: AmityRoles, filter: AmityChannelMembershipFilter, sortOption: AmityChannelMembershipSortOption): Flowable<PagedList<AmityChannelMember>> {
        return ChannelMembershipRepository()
                .getChannelMembershipPagedList(channelId, filter.memberships, filter.isMuted, roles, sortOption)
    }
}
