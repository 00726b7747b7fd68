/*
 * Describes a user list query whose keyword and sort order are fixed when it is built. Each fetch
 * method starts a new paging use case with those two values. The Builder only sets the sort order,
 * so keyword is always null in queries it builds.
 */
package com.elvivik.socialcloud.sdk.core.user

import androidx.paging.PagedList
import androidx.paging.PagingData

import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.usecase.user.GetUserPagedListUseCase
import com.syvavia.ekosdk.internal.usecase.user.GetUserPagingDataUseCase

import io.reactivex.Flowable

class AmityAllUsersQuery private constructor(
    private val sortOption: AmityUserSortOption,
    private val keyword: String?
) {

    @Deprecated("Use getPagingData() instead")
    fun query(): Flowable<PagedList<AmityUser>> {
        // Returns the use case's stream directly, while getPagingData passes its stream through
        // toV2.
        return GetUserPagedListUseCase().execute(
            keyword,
            sortOption
        )
    }

    fun getPagingData(): Flowable<PagingData<AmityUser>> {
        return GetUserPagingDataUseCase().execute(
            keyword,
            sortOption
        ).toV2()
    }

    class Builder {
        private var keyword: String? = null
        /**
         * Used when sortBy is never called.
         */
        private var sortOption: AmityUserSortOption = AmityUserSortOption.DISPLAYNAME

        fun sortBy(sortOption: AmityUserSortOption) = apply { this.sortOption = sortOption }

        fun build() = AmityAllUsersQuery(
            sortOption,
            keyword
        )
    }
}
