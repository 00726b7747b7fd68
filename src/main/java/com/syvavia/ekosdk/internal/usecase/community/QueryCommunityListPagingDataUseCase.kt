/*
 * Searches communities as a Paging 3 stream in RxJava 3 form, forwarding keyword, category,
 * filter, sort and deleted flag to the community repository.
 */
package com.syvavia.ekosdk.internal.usecase.community

import androidx.paging.PagingData
import com.elvivik.socialcloud.sdk.social.community.AmityCommunity
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityFilter
import com.elvivik.socialcloud.sdk.social.community.AmityCommunitySortOption
import com.elvivik.socialcloud.sdk.social.data.community.CommunityRepository
import io.reactivex.rxjava3.core.Flowable

class QueryCommunityListPagingDataUseCase {

    /**
     * isDeleted is the only nullable criterion here; it reaches the repository unchanged.
     */
    fun execute(
        keyword: String,
        categoryId: String,
        filter: AmityCommunityFilter,
        sortBy: AmityCommunitySortOption,
        isDeleted: Boolean?
    ): Flowable<PagingData<AmityCommunity>> =
        CommunityRepository().getCommunityPagingData(keyword, categoryId, filter, sortBy, isDeleted)
}
