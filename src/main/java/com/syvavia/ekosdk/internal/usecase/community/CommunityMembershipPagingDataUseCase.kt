/*
 * Queries one community's members as Paging 3 data and hands the stream on in the io.reactivex
 * Flowable type, which toV2 produces from the repository's result.
 */
package com.syvavia.ekosdk.internal.usecase.community

import androidx.paging.PagingData
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityMember
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityMembershipFilter
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityMembershipSortOption
import com.elvivik.socialcloud.sdk.social.data.community.membership.CommunityMembershipRepository
import com.syvavia.core.utils.toV2
import io.reactivex.Flowable

/**
 * Returns the io.reactivex Flowable the public query hands out as is.
 */
class CommunityMembershipPagingDataUseCase {

    /**
     * roles may be null; it goes to the repository unchanged together with the filter and sort
     * option.
     */
    fun execute(
        communityId: String,
        roles: List<String>?,
        filter: AmityCommunityMembershipFilter,
        sortBy: AmityCommunityMembershipSortOption
    ): Flowable<PagingData<AmityCommunityMember>> =
        CommunityMembershipRepository().getCommunityMembershipPagingData(communityId, roles, filter, sortBy).toV2()
}
