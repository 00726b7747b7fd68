/*
 * Builds a member query for one channel and hands its settings to one of two use cases, converting
 * each result to an RxJava 2 stream with toV2. The Builder starts from the ALL filter, empty roles
 * and LAST_CREATED sort, and build() copies its current values into the query. query() yields
 * legacy PagedList pages, while getPagingData() yields Paging 3 PagingData.
 */
package com.elvivik.socialcloud.sdk.chat.channel

import androidx.paging.PagedList
import androidx.paging.PagingData

import com.elvivik.socialcloud.sdk.core.permission.AmityRoles
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.usecase.channel.GetChannelMembershipPagedListUseCase
import com.syvavia.ekosdk.internal.usecase.channel.GetChannelMembershipPagingSourceUseCase

import io.reactivex.Flowable

class AmityChannelMembershipQuery(
    private val channelId: String,
    private val filter: AmityChannelMembershipFilter,
    private val roles: AmityRoles,
    private val sortOption: AmityChannelMembershipSortOption
) {

    class Builder(private val channelId: String) {

        private var filter: AmityChannelMembershipFilter = AmityChannelMembershipFilter.ALL
        private var roles: AmityRoles = AmityRoles()
        private var sortOption: AmityChannelMembershipSortOption =
            AmityChannelMembershipSortOption.LAST_CREATED

        fun filter(filter: AmityChannelMembershipFilter) = apply {
            this.filter = filter
        }

        fun roles(roles: List<String>) = apply {
            this.roles = AmityRoles(roles)
        }

        @Deprecated(
            message = "This method is deprecated. Use roles() instead",
            level = DeprecationLevel.WARNING
        )
        /**
         * Wraps the single role in a one-element list, so calling it replaces any roles set
         * earlier rather than adding to them.
         */
        fun role(role: String) = roles(listOf(role))

        fun sortBy(sortOption: AmityChannelMembershipSortOption) = apply {
            this.sortOption = sortOption
        }

        fun build() = AmityChannelMembershipQuery(channelId, filter, roles, sortOption)

    }

    fun query(): Flowable<PagedList<AmityChannelMember>> {
        // Each call creates a new use case instance. Here roles comes before filter, the reverse
        // of the order getPagingData passes them, so keep each argument order matched to its own
        // use case when editing.
        return GetChannelMembershipPagedListUseCase().execute(
            channelId,
            roles,
            filter,
            sortOption
        ).toV2()
    }

    fun getPagingData(): Flowable<PagingData<AmityChannelMember>> {
        return GetChannelMembershipPagingSourceUseCase().execute(
            channelId,
            filter,
            roles,
            sortOption
        ).toV2()
    }
}
