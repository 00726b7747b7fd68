package com.elvivik.socialcloud.sdk.core.user

import androidx.paging.PagedList
import androidx.paging.PagingData

import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.usecase.user.GetMyFollowersPagedListDataUseCase
import com.syvavia.ekosdk.internal.usecase.user.GetMyFollowersPagingDataUseCase

import io.reactivex.Flowable

/**
 * Run a query to retrieve list of followers
 */
class AmityMyFollowersQuery private constructor(
    private val status : AmityFollowStatusFilter
) {
    /**
     * Paging and the deprecated-style PagedList query below both filter by the same status, and
     * each builds a fresh use case per call.
     */
    fun getPagingData(): Flowable<PagingData<AmityFollowRelationship>> {
        return GetMyFollowersPagingDataUseCase().execute(status).toV2()
    }

    /**
     * Fetch the followers
     * @return Flowable of PagedList of [AmityFollowRelationship]
     */
    fun query(): Flowable<PagedList<AmityFollowRelationship>> {
        return GetMyFollowersPagedListDataUseCase().execute(status).toV2()
    }

    /**
     * Instances come only from this builder. If status() is never called, the query uses ALL. Each
     * builder is independent, so reusing one after build() does not change queries already built.
     */
    class Builder {
        private var status: AmityFollowStatusFilter = AmityFollowStatusFilter.ALL

        /**
         * Query followers filtering by [AmityFollowStatusFilter]
         */
        fun status(status: AmityFollowStatusFilter) = apply { this.status = status }


        /**
         * Build the query
         */
        fun build() = AmityMyFollowersQuery(status)
    }
}
