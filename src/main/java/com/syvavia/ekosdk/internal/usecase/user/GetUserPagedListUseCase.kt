/*
 * Bridges Paging 3 to Paging 2: a factory wraps each fresh DAO PagingSource in a positional data
 * source, and the inherited collection builder turns that factory into PagedLists. Each load
 * blocks on the suspend load and maps every UserEntity to an AmityUser.
 */
package com.syvavia.ekosdk.internal.usecase.user

import androidx.paging.DataSource
import androidx.paging.PagedList
import androidx.paging.PagingSource
import androidx.paging.PositionalDataSource
import com.elvivik.socialcloud.sdk.core.data.user.UserModelMapper
import com.elvivik.socialcloud.sdk.core.user.AmityUser
import com.elvivik.socialcloud.sdk.core.user.AmityUserSortOption
import com.syvavia.ekosdk.EkoObjectRepository
import com.syvavia.ekosdk.UserEntity
import com.syvavia.ekosdk.internal.data.UserDatabase
import io.reactivex.Flowable
import kotlinx.coroutines.runBlocking

/**
 * The stored users as a Paging 2 list, read through the user paging DAO's source.
 */
internal class GetUserPagedListUseCase : EkoObjectRepository() {

    fun execute(keyword: String?, sortOption: AmityUserSortOption): Flowable<PagedList<AmityUser>> {
        val factory = object : DataSource.Factory<Int, AmityUser>() {
            // A new PagingSource is made on each create call because an invalidated source cannot
            // load again.
            override fun create(): DataSource<Int, AmityUser> =
                UserDataSource(UserDatabase.get().userPagingDao().getUserPagingSource(keyword, sortOption))
        }
        return createRxCollectionWithBoundaryCallback(factory, null)
    }

    /**
     * Loads by position through the Room paging source; its invalidation invalidates this source.
     */
    private class UserDataSource(private val source: PagingSource<Int, UserEntity>) : PositionalDataSource<AmityUser>() {

        init {
            // Without this hook a database change would invalidate only the inner source, and the
            // list would keep reading from a dead one.
            source.registerInvalidatedCallback { invalidate() }
        }

        override fun loadInitial(params: LoadInitialParams, callback: LoadInitialCallback<AmityUser>) {
            val position = params.requestedStartPosition
            // The start position serves as the key, so a start of 0 with load size 40 asks for
            // items 0 to 39; this onResult form reports no total count.
            callback.onResult(load(PagingSource.LoadParams.Refresh(position, params.requestedLoadSize, false)), position)
        }

        override fun loadRange(params: LoadRangeParams, callback: LoadRangeCallback<AmityUser>) {
            callback.onResult(load(PagingSource.LoadParams.Append(params.startPosition, params.loadSize, false)))
        }

        private fun load(params: PagingSource.LoadParams<Int>): List<AmityUser> {
            val result = runBlocking { source.load(params) }
            // Error and Invalid results produce an empty page, not an error.
            return (result as? PagingSource.LoadResult.Page)?.data?.map { UserModelMapper().map(it) } ?: emptyList()
        }
    }
}
