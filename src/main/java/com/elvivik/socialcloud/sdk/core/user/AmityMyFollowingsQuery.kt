package com.elvivik.socialcloud.sdk.core.user

import androidx.paging.PagedList
import androidx.paging.PagingData

import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.usecase.user.GetMyFollowingsPagedListDataUseCase
import com.syvavia.ekosdk.internal.usecase.user.GetMyFollowingsPagingDataUseCase

import io.reactivex.Flowable

/**
 * Run a query to retrieve list followings
 */
class AmityMyFollowingsQuery private constructor(
    private val status: AmityFollowStatusFilter
) {

    /**
     * Paging and the PagedList query below both filter by the same status, and each builds a fresh
     * use case per call.
     */
    fun getPagingData(): Flowable<PagingData<AmityFollowRelationship>> {
        return GetMyFollowingsPagingDataUseCase().execute(status).toV2()
    }

    /**
     * Fetch followings
     * @return Flowable of Paging List of [AmityFollowRelationship]
     */
    fun query(): Flowable<PagedList<AmityFollowRelationship>> {
        return GetMyFollowingsPagedListDataUseCase().execute(status).toV2()
    }

    /**
     * Instances come only from this builder. If status() is never called, the query uses ALL. Each
     * builder is independent, so reusing one after build() does not change queries already built.
     */
    class Builder {
        private var status: AmityFollowStatusFilter = AmityFollowStatusFilter.ALL

        /**
         * Query followings filtering by [AmityFollowStatusFilter]
         */
        fun status(status: AmityFollowStatusFilter) = apply { this.status = status }

        /**
         * Build the query
         */
        fun build() = AmityMyFollowingsQuery(status)
    }
}
