/*
 * Loads a user's feed as a Paging 2 PagedList stream in the io.reactivex (RxJava 2) type, sorted
 * by the given option and deleted filter.
 */
package com.syvavia.ekosdk.internal.usecase.post

import androidx.paging.PagedList
import com.elvivik.socialcloud.sdk.social.data.post.PostRepository
import com.elvivik.socialcloud.sdk.social.feed.AmityPost
import com.elvivik.socialcloud.sdk.social.feed.AmityUserFeedSortOption
import io.reactivex.Flowable

class GetUserFeedPagedListUseCase {

    fun execute(targetUserId: String, sortOption: AmityUserFeedSortOption, isDeleted: Boolean?): Flowable<PagedList<AmityPost>> =
        PostRepository().getUserFeedPagedList(targetUserId, sortOption, isDeleted)
}
