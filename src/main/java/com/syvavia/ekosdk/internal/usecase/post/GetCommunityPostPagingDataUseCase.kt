/*
 * Streams a community's posts as Paging 3 data in the io.reactivex (RxJava 2) Flowable type,
 * filtered by feed type, deleted flag and post data types.
 */
package com.syvavia.ekosdk.internal.usecase.post

import androidx.paging.PagingData
import com.elvivik.socialcloud.sdk.social.data.post.PostRepository
import com.elvivik.socialcloud.sdk.social.feed.AmityCommunityFeedSortOption
import com.elvivik.socialcloud.sdk.social.feed.AmityFeedType
import com.elvivik.socialcloud.sdk.social.feed.AmityPost
import io.reactivex.Flowable

class GetCommunityPostPagingDataUseCase {

    /**
     * An empty types list is forwarded as is; the repository decides what it means.
     */
    fun execute(
        targetCommunityId: String,
        sortOption: AmityCommunityFeedSortOption,
        isDeleted: Boolean?,
        feedType: AmityFeedType,
        types: List<AmityPost.DataType>
    ): Flowable<PagingData<AmityPost>> =
        PostRepository().getCommunityPostPagingData(targetCommunityId, sortOption, feedType, isDeleted, types)
}
