/*
 * Gathers a community id, keyword, roles and membership filter. query() then asks
 * CommunityMembershipRepository for paged matches, which toV2 converts to an io.reactivex
 * Flowable.
 */
package com.elvivik.socialcloud.sdk.social.community

import androidx.paging.PagingData
import com.elvivik.socialcloud.sdk.core.permission.AmityRoles
import com.elvivik.socialcloud.sdk.social.data.community.membership.CommunityMembershipRepository
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.community.membership.query.AmityCommunityMembership
import io.reactivex.Flowable

/**
 * Members of a community whose name matches a keyword.
 */
class AmityCommunityMemberSearch private constructor(
    private val communityId: String,
    private val keyword: String,
    private val roles: AmityRoles,
    private val filter: AmityCommunityMembershipFilter
) {
    /**
     * Each api key string in the filter is turned back into an AmityCommunityMembership value;
     * ALL, for instance, yields the member and banned states.
     */
    fun query(): Flowable<PagingData<AmityCommunityMember>> =
        CommunityMembershipRepository().searchCommunityMembershipPagingData(
            communityId, roles, filter.memberships.map { AmityCommunityMembership.fromApiKey(it) }, keyword
        ).toV2()

    class Builder internal constructor(private val communityId: String, private val keyword: String) {
        // Uses AmityRoles() with no arguments and the MEMBER filter unless roles() or filter() is
        // called.
        private var roles = AmityRoles()
        private var filter = AmityCommunityMembershipFilter.MEMBER

        fun roles(roles: List<String>): Builder = apply { this.roles = AmityRoles(roles) }

        fun filter(filter: AmityCommunityMembershipFilter): Builder = apply { this.filter = filter }

        fun build(): AmityCommunityMemberSearch = AmityCommunityMemberSearch(communityId, keyword, roles, filter)
    }
}
