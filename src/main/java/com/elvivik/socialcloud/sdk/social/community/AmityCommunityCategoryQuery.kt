/*
 * Captures the category sort order and deleted filter in a Builder. Each query() or
 * getPagingData() call hands both to a new CategoryRepository and converts the result with toV2 to
 * the io.reactivex Flowable the caller receives.
 */
package com.elvivik.socialcloud.sdk.social.community

import androidx.paging.ExperimentalPagingApi
import androidx.paging.PagedList
import androidx.paging.PagingData
import com.elvivik.socialcloud.sdk.social.data.category.CategoryRepository
import com.syvavia.core.utils.toV2
import io.reactivex.Flowable

class AmityCommunityCategoryQuery private constructor(
    private val sortBy: AmityCommunityCategorySortOption,
    private val isDeleted: Boolean?
) {
    @Deprecated("Use getPagingData() instead")
    fun query(): Flowable<PagedList<AmityCommunityCategory>> =
        CategoryRepository().getAllCategories(sortBy, isDeleted).toV2()

    @OptIn(ExperimentalPagingApi::class)
    fun getPagingData(): Flowable<PagingData<AmityCommunityCategory>> =
        CategoryRepository().getAllCategoriesPagingData(sortBy, isDeleted).toV2()

    class Builder internal constructor() {
        // Defaults to sorting by name, with no deletion filter.
        private var sortBy = AmityCommunityCategorySortOption.NAME
        private var isDeleted: Boolean? = null

        fun sortBy(sortBy: AmityCommunityCategorySortOption): Builder = apply { this.sortBy = sortBy }

        // true stores null, the same as the default, meaning no deletion filter; false stores
        // false, so deleted categories are left out.
        fun includeDeleted(includeDeleted: Boolean): Builder =
            apply { this.isDeleted = if (includeDeleted) null else false }

        fun build(): AmityCommunityCategoryQuery = AmityCommunityCategoryQuery(sortBy, isDeleted)
    }
}
