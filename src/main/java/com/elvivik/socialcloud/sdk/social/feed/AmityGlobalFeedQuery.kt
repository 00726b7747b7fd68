package com.elvivik.socialcloud.sdk.social.feed

import androidx.paging.PagedList
import androidx.paging.PagingData
import com.elvivik.socialcloud.sdk.social.data.post.PostRepository
import io.reactivex.Flowable

/**
 * The global feed: posts of the communities and users the current user follows, newest first.
 */
class AmityGlobalFeedQuery private constructor() {

    @Deprecated("Use getPagingData() instead")
    fun query(): Flowable<PagedList<AmityPost>> = PostRepository().getGlobalFeedPagedList()

    fun getPagingData(): Flowable<PagingData<AmityPost>> = PostRepository().getGlobalFeedPagingData()

    class Builder internal constructor() {
        fun build(): AmityGlobalFeedQuery = AmityGlobalFeedQuery()
    }
}
