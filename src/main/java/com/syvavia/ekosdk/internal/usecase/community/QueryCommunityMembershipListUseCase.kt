/*
 * Lists one community's members as a Paging 2 PagedList stream, returned straight from the
 * membership repository in RxJava 3 form.
 */
package com.syvavia.ekosdk.internal.usecase.community

import androidx.paging.PagedList
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityMember
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityMembershipFilter
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityMembershipSortOption
import com.elvivik.socialcloud.sdk.social.data.community.membership.CommunityMembershipRepository
import io.reactivex.rxjava3.core.Flowable

class QueryCommunityMembershipListUseCase {

    /**
     * Unlike the paging-data variant, no toV2 conversion happens here; roles may be null and is
     * forwarded unchanged.
     */
    fun execute(
        communityId: String,
        roles: List<String>?,
        filter: AmityCommunityMembershipFilter,
        sortBy: AmityCommunityMembershipSortOption
    ): Flowable<PagedList<AmityCommunityMember>> =
        CommunityMembershipRepository().getCommunityMembershipCollection(communityId, roles, filter, sortBy)
}
