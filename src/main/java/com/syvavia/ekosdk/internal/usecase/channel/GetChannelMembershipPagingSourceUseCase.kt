/*
 * Exposes a channel's members as a PagingData stream by passing the filter's parts to the
 * repository.
 */
package com.syvavia.ekosdk.internal.usecase.channel

import androidx.paging.PagingData
import com.elvivik.socialcloud.sdk.chat.channel.AmityChannelMember
import com.elvivik.socialcloud.sdk.chat.channel.AmityChannelMembershipFilter
import com.elvivik.socialcloud.sdk.chat.channel.AmityChannelMembershipSortOption
import com.elvivik.socialcloud.sdk.chat.data.channel.membership.ChannelMembershipRepository
import com.elvivik.socialcloud.sdk.core.permission.AmityRoles
import io.reactivex.rxjava3.core.Flowable

internal class GetChannelMembershipPagingSourceUseCase {

    /**
     * Splits the filter into its memberships and isMuted; roles and sortOption pass through
     * unchanged. A new repository is made on each call.
     */
    fun execute(
        channelId: String,
        filter: AmityChannelMembershipFilter,
        roles: AmityRoles,
        sortOption: AmityChannelMembershipSortOption
    ): Flowable<PagingData<AmityChannelMember>> =
        ChannelMembershipRepository()
            .getChannelMembershipPagingData(channelId, filter.memberships, filter.isMuted, roles, sortOption)
}
