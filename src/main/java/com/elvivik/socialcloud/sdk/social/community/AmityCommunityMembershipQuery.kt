/*
 * Describes a member listing for one community and runs it. Builder collects optional roles, a
 * membership filter that defaults to MEMBER and a sort that defaults to FIRST_CREATED, then build
 * passes all four values to the query. Each call to query or getPagingData creates a new use case
 * from the same stored values, so one query object can be fetched more than once.
 */
package com.elvivik.socialcloud.sdk.social.community

import androidx.paging.PagedList
import androidx.paging.PagingData
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.usecase.community.CommunityMembershipPagingDataUseCase
import com.syvavia.ekosdk.internal.usecase.community.QueryCommunityMembershipListUseCase
import io.reactivex.Flowable

class AmityCommunityMembershipQuery internal constructor(
    private var communityId: String,
    private var roles: List<String>?,
    private var filter: AmityCommunityMembershipFilter,
    private var sortBy: AmityCommunityMembershipSortOption
)
{

    /**
     * Legacy PagedList stream; the use case result goes through toV2 before it is returned.
     */
    @Deprecated("Use getPagingData() instead")
    fun query(): Flowable<PagedList<AmityCommunityMember>> =
        QueryCommunityMembershipListUseCase().execute(communityId, roles, filter, sortBy).toV2()
    
    fun getPagingData(): Flowable<PagingData<AmityCommunityMember>> {
        return CommunityMembershipPagingDataUseCase()
            .execute(communityId, roles, filter, sortBy)
    }
    

    class Builder internal constructor(private var communityId: String){
        private var roles: List<String>? = null
        private var filter: AmityCommunityMembershipFilter = AmityCommunityMembershipFilter.MEMBER
        private var sortBy: AmityCommunityMembershipSortOption = AmityCommunityMembershipSortOption.FIRST_CREATED

        /**
         * Passing ALL has no effect: filter(ALL) keeps the current value, so a builder that is
         * given no other filter still queries with MEMBER.
         */
        fun filter(filter: AmityCommunityMembershipFilter) = apply {
            if (filter != AmityCommunityMembershipFilter.ALL) {
                this.filter = filter
            }
        }

        /**
         * roles stays null unless this is called, and the list is forwarded unchanged to the use
         * case.
         */
        fun roles(roles: List<String>) = apply {
            this.roles = roles
        }

        fun sortBy(sortBy: AmityCommunityMembershipSortOption) = apply {
            this.sortBy = sortBy
        }

        fun build() = AmityCommunityMembershipQuery(communityId, roles, filter, sortBy)
    }
}
