/*
 * Describes a paged keyword search over the members of one channel, narrowed by roles and
 * membership states. The Builder collects these inputs and defaults to AmityRoles() and MEMBER
 * only, and build hands them to the search object. Its getPagingData passes them to the paging use
 * case and converts the resulting stream with toV2.
 */
package com.elvivik.socialcloud.sdk.chat.channel

import androidx.paging.PagingData
import com.elvivik.socialcloud.sdk.core.permission.AmityRoles
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.usecase.channel.SearchChannelMembershipPagingSourceUseCase
import io.reactivex.Flowable

class AmityChannelMemberSearch(private val channelId: String,
                               private val roles: AmityRoles,
                               private val memberships: List<AmityChannelMembership>,
                               private val keyword: String) {
    /**
     * Each call creates a new use case and therefore a new stream; note that the use case takes
     * memberships before roles, the reverse of the constructor order.
     */
    fun getPagingData(): Flowable<PagingData<AmityChannelMember>> {
        return SearchChannelMembershipPagingSourceUseCase()
                .execute(channelId, memberships, roles, keyword)
                .toV2()
    }

    /**
     * The private no-arg constructor is reachable only through the two-argument constructor, so
     * both lateinit fields are set before build reads them.
     */
    class Builder private constructor() {
        private lateinit var channelId: String
        private lateinit var keyword: String
        private var roles: AmityRoles = AmityRoles()
        private var memberships: List<AmityChannelMembership> = listOf(AmityChannelMembership.MEMBER)

        constructor(channelId: String, keyword: String) : this() {
            this.channelId = channelId
            this.keyword = keyword
        }

        fun membershipFilter(channelMembership: List<AmityChannelMembership>): AmityChannelMemberSearch.Builder {
            // An empty list is ignored, so the builder keeps the memberships it already had, which
            // are MEMBER alone by default.
            if (channelMembership.isNotEmpty()) {
                this.memberships = channelMembership
            }
            return this
        }

        fun roles(roles: List<String>): AmityChannelMemberSearch.Builder {
            this.roles = AmityRoles(roles)
            return this
        }

        fun build(): AmityChannelMemberSearch {
            return AmityChannelMemberSearch(channelId, roles, memberships, keyword)
        }
    }
}
