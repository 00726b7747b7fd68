/*
 * Runs a paged query of posts in one community. Builder collects the sort option, deleted filter,
 * feed type and post types, each with a default. build() copies them into the query, and
 * getPagingData passes them unchanged to the community paging use case, which returns a Flowable
 * of PagingData.
 */
package com.elvivik.socialcloud.sdk.social.post

import androidx.paging.ExperimentalPagingApi
import androidx.paging.PagingData
import com.elvivik.socialcloud.sdk.social.feed.AmityCommunityFeedSortOption
import com.elvivik.socialcloud.sdk.social.feed.AmityFeedType
import com.elvivik.socialcloud.sdk.social.feed.AmityPost
import com.syvavia.ekosdk.internal.usecase.post.GetCommunityPostPagingDataUseCase
import io.reactivex.Flowable

class AmityCommunityPostQuery(
    private val communityId: String,
    private val sortOption: AmityCommunityFeedSortOption,
    private val isDeleted: Boolean?,
    private val feedType: AmityFeedType,
    private val postTypes: List<AmityPost.DataType>,
) {

    /**
     * Because ExperimentalPagingApi requires opt-in, callers of this method must opt in as well.
     */
    @ExperimentalPagingApi
    fun getPagingData(): Flowable<PagingData<AmityPost>> {
        return GetCommunityPostPagingDataUseCase().execute(
            targetCommunityId = communityId,
            sortOption = sortOption,
            isDeleted = isDeleted,
            feedType = feedType,
            types = postTypes,
        )
    }

    class Builder internal constructor(private val communityId: String) {

        private var sortOption: AmityCommunityFeedSortOption = AmityCommunityFeedSortOption.LAST_CREATED
        /**
         * Null until includeDeleted is called, and then it holds exactly the argument, true or
         * false. This differs from AmityUserFeedQuery.Builder, which records only false.
         */
        private var isDeleted: Boolean? = null
        private var feedType: AmityFeedType = AmityFeedType.PUBLISHED
        /**
         * An empty list is passed to the use case as is when types() is never called.
         */
        private var postTypes: List<AmityPost.DataType> = emptyList()

        fun sortBy(sortOption: AmityCommunityFeedSortOption) = apply {
            this.sortOption = sortOption
        }

        fun includeDeleted(includeDeleted: Boolean) = apply {
            this.isDeleted = includeDeleted
        }

        /**
         * The default is [AmityFeedType.PUBLISHED].
         * */
        fun feedType(feedType: AmityFeedType) = apply {
            this.feedType = feedType
        }

        /**
         * The default is empty.
         * */
        fun types(postTypes: List<AmityPost.DataType>) = apply {
            this.postTypes = postTypes
        }

        /**
         * Later setter calls leave an already built query unchanged, because its fields are vals
         * copied here. A list given to types() is stored by reference, not copied.
         */
        fun build(): AmityCommunityPostQuery {
            return AmityCommunityPostQuery(
                communityId = communityId,
                sortOption = sortOption,
                isDeleted = isDeleted,
                feedType = feedType,
                postTypes = postTypes,
            )
        }
    }

}
