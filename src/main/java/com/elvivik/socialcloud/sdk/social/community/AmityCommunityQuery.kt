/*
 * Holds fixed community search criteria and turns them into result streams. Both methods pass the
 * same five values, in the same order, to their use case and convert the result with toV2.
 */
package com.elvivik.socialcloud.sdk.social.community

import androidx.paging.PagedList
import androidx.paging.PagingData
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.usecase.community.QueryCommunityListPagingDataUseCase
import com.syvavia.ekosdk.internal.usecase.community.QueryCommunityListUseCase
import io.reactivex.Flowable

/**
 * All fields are public and read-only; isDeleted may be null and is forwarded without change.
 */
class AmityCommunityQuery internal constructor (
    val keyword: String,
    val categoryId: String,
    val filter: AmityCommunityFilter,
    val sortBy: AmityCommunitySortOption,
    val isDeleted: Boolean?
)
{
    /**
     * Queries a paged list of communities matching this query.
     */
    @Deprecated("Use getPagingData() instead")
    fun query(): Flowable<PagedList<AmityCommunity>> {
        return QueryCommunityListUseCase().execute(
            keyword,
            categoryId,
            filter,
            sortBy,
            isDeleted
        ).toV2()
    }

    fun getPagingData(): Flowable<PagingData<AmityCommunity>> {
        return QueryCommunityListPagingDataUseCase().execute(
            keyword,
            categoryId,
            filter,
            sortBy,
            isDeleted
        ).toV2()
    }
    
}
