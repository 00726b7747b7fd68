/*
 * Searches communities by keyword, category, filter and sort, returning the repository's Paging 2
 * PagedList stream rather than Paging 3 data.
 */
package com.syvavia.ekosdk.internal.usecase.community

import androidx.paging.PagedList
import com.elvivik.socialcloud.sdk.social.community.AmityCommunity
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityFilter
import com.elvivik.socialcloud.sdk.social.community.AmityCommunitySortOption
import com.elvivik.socialcloud.sdk.social.data.community.CommunityRepository
import io.reactivex.rxjava3.core.Flowable

class QueryCommunityListUseCase {

    /**
     * A null isDeleted is forwarded as null; what it selects is decided by the repository.
     */
    fun execute(
        keyword: String,
        categoryId: String,
        filter: AmityCommunityFilter,
        sortBy: AmityCommunitySortOption,
        isDeleted: Boolean?
    ): Flowable<PagedList<AmityCommunity>> =
        CommunityRepository().getCommunityCollection(keyword, categoryId, filter, sortBy, isDeleted)
}
