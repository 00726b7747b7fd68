/*
 * Runs a paged query of one user's posts. Builder collects the sort option, deleted filter and
 * post types, build() copies them into the query, and getPagingData passes them to the user paging
 * use case as a Flowable of PagingData. Unlike AmityUserFeedQuery, it forwards the caller's type
 * list and stores both true and false for includeDeleted.
 */
package com.elvivik.socialcloud.sdk.social.post

import androidx.paging.ExperimentalPagingApi
import androidx.paging.PagingData
import com.elvivik.socialcloud.sdk.social.feed.AmityPost
import com.elvivik.socialcloud.sdk.social.feed.AmityUserFeedSortOption
import com.syvavia.ekosdk.internal.usecase.post.GetUserPostPagingDataUseCase
import io.reactivex.Flowable

class AmityUserPostQuery(
    private val userId: String,
    private val sortOption: AmityUserFeedSortOption,
    private val isDeleted: Boolean?,
    private val postTypes: List<AmityPost.DataType>,
) {

    /**
     * Because ExperimentalPagingApi requires opt-in, callers must opt in as well.
     */
    @ExperimentalPagingApi
    fun getPagingData(): Flowable<PagingData<AmityPost>> {
        return GetUserPostPagingDataUseCase().execute(
            targetUserId = userId,
            sortOption = sortOption,
            isDeleted = isDeleted,
            types = postTypes
        )
    }

    class Builder internal constructor(private val userId: String) {

        private var sortOption: AmityUserFeedSortOption = AmityUserFeedSortOption.LAST_CREATED
        /**
         * Null until includeDeleted is called, and then it holds the exact argument.
         */
        private var isDeleted: Boolean? = null
        /**
         * An empty list is the default and is forwarded to the use case unchanged.
         */
        private var postTypes: List<AmityPost.DataType> = emptyList()

        fun sortBy(sortOption: AmityUserFeedSortOption) = apply {
            this.sortOption = sortOption
        }

        fun includeDeleted(includeDeleted: Boolean) = apply {
            this.isDeleted = includeDeleted
        }

        /**
         * The default is empty.
         * */
        fun types(postTypes: List<AmityPost.DataType>) = apply {
            this.postTypes = postTypes
        }

        /**
         * Setters called after this do not alter the returned query. A list passed to types() is
         * kept by reference.
         */
        fun build(): AmityUserPostQuery {
            return AmityUserPostQuery(
                userId = userId,
                sortOption = sortOption,
                isDeleted = isDeleted,
                postTypes = postTypes
            )
        }
    }

}
