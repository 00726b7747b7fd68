/*
 * Reads community categories from the local user database, either as a one-shot list by id or as
 * paged RxJava streams. The PagedList path maps DAO rows through CategoryModelMapper and
 * CategoryComposerUseCase and attaches a boundary callback that requests more pages. The
 * PagingData path builds a Pager from a remote mediator and the DAO paging source, then maps every
 * item on a shared single-thread executor.
 */
package com.elvivik.socialcloud.sdk.social.data.category

import androidx.paging.ExperimentalPagingApi
import androidx.paging.PagedList
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.map
import androidx.paging.rxjava3.flowable
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityCategory
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityCategorySortOption
import com.elvivik.socialcloud.sdk.social.domain.category.CategoryComposerUseCase
import com.syvavia.core.utils.toV3
import com.syvavia.ekosdk.EkoObjectRepository
import com.syvavia.ekosdk.community.category.CommunityCategoryEntity
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.data.boundarycallback.EkoCommunityCategoryBoundaryCallback
import com.syvavia.ekosdk.internal.repository.community.CommunityCategoryRxRemoteMediator
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.Executors

/**
 * Top-level, so one thread is shared by every repository instance and every PagingData stream, and
 * item mapping across streams runs one at a time.
 */
private val categoryPagingMapExecutor = Executors.newSingleThreadExecutor()

internal class CategoryRepository : EkoObjectRepository() {
    // Synchronous lookup of the given ids in the local store, with no network request.
    fun getCategories(categoryIds: List<String>): List<AmityCommunityCategory> {
        val localDataStore = CategoryLocalDataStore()
        return localDataStore.getCategories(categoryIds).map(CategoryModelMapper()::map)
    }

    fun getAllCategories(sortOption: AmityCommunityCategorySortOption, isDeleted: Boolean?): Flowable<PagedList<AmityCommunityCategory>> {
        val categoryDataFactory =
                UserDatabase.get().communityCategoryDao().getAll(sortOption, isDeleted)
                        .map(CategoryModelMapper()::map)
                        .map(CategoryComposerUseCase()::execute)

        // Gets the same sort option and deleted filter as the DAO query so that fetched pages
        // match the local query; each call creates a new PublishSubject.
        val boundaryCallback =  EkoCommunityCategoryBoundaryCallback(
                sortOption,
                isDeleted,
                getDefaultPageSize(),
                PublishSubject.create()
        )

        // Binds the mapped factory to the boundary callback and converts the result into the
        // RxJava 3 Flowable that the signature returns.
        return categoryDataFactory.map(boundaryCallback)
                .createRxCollectionWithBoundaryCallback(boundaryCallback)
                .toV3()
    }

    // The opt-in is required because Pager is given a RemoteMediator.
    @ExperimentalPagingApi
    fun getAllCategoriesPagingData(sortOption: AmityCommunityCategorySortOption, isDeleted: Boolean?): Flowable<PagingData<AmityCommunityCategory>> {
        // The mediator receives isDeleted as passed, including null, while the paging source below
        // replaces null with false.
        val communityCategoryRxRemoteMediator = CommunityCategoryRxRemoteMediator(sortOption, isDeleted, UserDatabase.get().communityCategoryQueryTokenDao())
        // Placeholders are off, so items that are not yet loaded are not counted in the list.
        return Pager(
            config = PagingConfig(
                pageSize = getDefaultPageSize(),
                enablePlaceholders = false
            ),
            remoteMediator = communityCategoryRxRemoteMediator,
            pagingSourceFactory = { UserDatabase.get().communityCategoryDao().getPagingSource(sortOption, isDeleted ?: false) }
        ).flowable.map {
            // Every PagingData emission is mapped on one shared single-thread executor.
            it.map(categoryPagingMapExecutor) {
                // A new mapper is created for each item.
                CategoryModelMapper().map(it)

            }
        }
    }

    // Shared page size for both paging paths.
    private fun getDefaultPageSize(): Int {
        return 15
    }
}
