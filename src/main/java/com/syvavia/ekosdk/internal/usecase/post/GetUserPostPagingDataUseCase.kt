/*
 * Streams one user's posts as Paging 3 data in the io.reactivex (RxJava 2) Flowable type, narrowed
 * by sort option, nullable deleted flag and post data types.
 */
package com.syvavia.ekosdk.internal.usecase.post

import androidx.paging.PagingData
import com.elvivik.socialcloud.sdk.social.data.post.PostRepository
import com.elvivik.socialcloud.sdk.social.feed.AmityPost
import com.elvivik.socialcloud.sdk.social.feed.AmityUserFeedSortOption
import io.reactivex.Flowable

class GetUserPostPagingDataUseCase {

    fun execute(
        targetUserId: String,
        sortOption: AmityUserFeedSortOption,
        isDeleted: Boolean?,
        types: List<AmityPost.DataType>
    ): Flowable<PagingData<AmityPost>> =
        PostRepository().getUserPostPagingData(targetUserId, sortOption, isDeleted, types)
}
