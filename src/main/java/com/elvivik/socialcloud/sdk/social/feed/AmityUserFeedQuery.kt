/*
 * Queries one user's posts, configured through Builder. It offers a deprecated PagedList stream
 * and a Paging 3 PagingData stream. Both pass the same user id, sort option and deleted filter to
 * their use cases, so the two streams differ only in paging library and in the types argument.
 */
package com.elvivik.socialcloud.sdk.social.feed

import androidx.paging.ExperimentalPagingApi
import androidx.paging.PagedList
import androidx.paging.PagingData
import com.syvavia.ekosdk.internal.usecase.post.GetUserFeedPagedListUseCase
import com.syvavia.ekosdk.internal.usecase.post.GetUserPostPagingDataUseCase
import io.reactivex.Flowable

class AmityUserFeedQuery private constructor(
    private val userId: String,
    private val sortOption: AmityUserFeedSortOption,
    private val isDeleted: Boolean?
) {

    @Deprecated("Use getPagingData() instead")
    fun query(): Flowable<PagedList<AmityPost>> {
        return GetUserFeedPagedListUseCase().execute(
            targetUserId = userId,
            sortOption = sortOption,
            isDeleted = isDeleted
        )
    }

    /**
     * Callers must also opt in to ExperimentalPagingApi. The types list is always empty here,
     * whereas AmityUserPostQuery forwards a list chosen by the caller.
     */
    @ExperimentalPagingApi
    fun getPagingData(): Flowable<PagingData<AmityPost>> {
        return GetUserPostPagingDataUseCase().execute(
            targetUserId = userId,
            sortOption = sortOption,
            isDeleted = isDeleted,
            types = emptyList()
        )
    }

    class Builder internal constructor(private val userId: String) {

        private var sortOption: AmityUserFeedSortOption = AmityUserFeedSortOption.LAST_CREATED
        /**
         * Stays null unless includeDeleted(false) is called, and null is passed through to both
         * use cases as is.
         */
        private var isDeleted: Boolean? = null

        fun sortBy(sortOption: AmityUserFeedSortOption) = apply {
            this.sortOption = sortOption
        }

        /**
         * Only a false argument changes state, setting isDeleted to false. A true argument leaves
         * the current value alone, so includeDeleted(false) followed by includeDeleted(true) still
         * builds with false.
         */
        fun includeDeleted(includeDeleted: Boolean) = apply {
            if (!includeDeleted) {
                this.isDeleted = false
            }
        }

        /**
         * The query keeps the values held when build runs; later setter calls affect only queries
         * built afterwards.
         */
        fun build(): AmityUserFeedQuery {
            return AmityUserFeedQuery(
                userId = userId,
                sortOption = sortOption,
                isDeleted = isDeleted
            )
        }
    }

}
