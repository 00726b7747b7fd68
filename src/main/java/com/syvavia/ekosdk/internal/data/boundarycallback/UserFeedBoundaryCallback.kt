/*
 * Tracks one user's post feed from the server as a paged list scrolls, keeping a single
 * paging-token row for each combination of user, sort option and deletion filter. Building the
 * callback fetches the first page, and reaching the end of the list reads that row and fetches its
 * next cursor. Every response rewrites the row, and all of this work is subscribed on the IO
 * scheduler with no one observing the results.
 */
package com.syvavia.ekosdk.internal.data.boundarycallback

import androidx.paging.PagedList

import com.elvivik.socialcloud.sdk.AmityCoreClient
import com.elvivik.socialcloud.sdk.social.feed.AmityPost
import com.syvavia.ekosdk.internal.api.EkoSocket
import com.syvavia.ekosdk.internal.api.socket.call.Call
import com.syvavia.ekosdk.internal.api.socket.call.PostQueryConverter
import com.syvavia.ekosdk.internal.api.socket.request.FeedQueryOptions
import com.syvavia.ekosdk.internal.api.socket.request.UserFeedQueryRequest
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.data.dao.UserFeedQueryTokenDao
import com.syvavia.ekosdk.internal.data.model.UserFeedQueryTokenEntity

import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

class UserFeedBoundaryCallback(
    private val userId: String,
    private val sortOption: String,
    private val isDeleted: Boolean?,
    val pageSize: Int
) : PagedList.BoundaryCallback<AmityPost>() {

    /**
     * Token store for this feed; every lookup and write here uses page number 1 with the same key
     * values.
     */
    private var tokenDao: UserFeedQueryTokenDao

    init {
        // Requests the first page as soon as the callback is constructed, with the limit set to
        // pageSize.
        onFirstLoaded()
        tokenDao = UserDatabase.get().userFeedQueryTokenDao()
    }

    private fun onFirstLoaded() {
        call(
            UserFeedQueryRequest(
                userId,
                sortOption,
                isDeleted,
                options = FeedQueryOptions(limit = pageSize))
        ).subscribeOn(Schedulers.io())
            .subscribe()
    }

    override fun onItemAtEndLoaded(itemAtEnd: AmityPost) {
        // The map matches how call stores the key: a null isDeleted becomes an empty string and
        // true becomes "true". The filter stops paging once the last response had no next cursor.
        // The follow-up request sends only that cursor, with no limit.
        tokenDao.getQueryTokenByPageNumber(mapOf("userId" to userId, "sortBy" to sortOption, "isDeleted" to "${isDeleted ?: ""}"), 1)
            .filter { it.next != null }
            .flatMapCompletable {
                call(
                    UserFeedQueryRequest(
                        userId,
                        sortOption,
                        isDeleted,
                        options = FeedQueryOptions(
                            page = it.next!!)
                    )
                )
            }
            .subscribeOn(Schedulers.io())
            .subscribe()
    }

    private fun call(request: UserFeedQueryRequest): Completable {
        return EkoSocket.call(Call.create(request, PostQueryConverter()))
            .doOnSuccess { eachDTO ->
                val eachToken = UserFeedQueryTokenEntity().apply {
                    userId = this@UserFeedBoundaryCallback.userId
                    isDeleted = this@UserFeedBoundaryCallback.isDeleted?.toString() ?: ""
                    sortBy = sortOption
                    pageNumber = 1
                    next = eachDTO.paging?.next
                    previous = eachDTO.paging?.previous
                    ids = eachDTO.posts?.map { it.postId }?.toMutableList() ?: mutableListOf()
                    updatedAt = AmityCoreClient.getServerTime()
                }

                // first page replaces the stored token, later pages are prepended to it
                if (eachDTO.paging?.previous == null) {
                    // A response with no previous cursor counts as the first page, so its row is
                    // written as it is, without merging in any earlier ids.
                    tokenDao.insertToken(eachToken)
                        .subscribeOn(Schedulers.io())
                        .subscribe()
                } else {
                    updateQueryToken(eachToken)
                }
            }
            .ignoreElement()
    }

    private fun updateQueryToken(token: UserFeedQueryTokenEntity) {
        tokenDao.getQueryTokenByPageNumber(mapOf("userId" to userId, "sortBy" to sortOption, "isDeleted" to "${isDeleted ?: ""}"), 1)
            .flatMapCompletable {
                // Stored ids go in front of the new page's ids, so stored [a, b] and fetched [c,
                // d] are saved as [a, b, c, d], together with the new page's next and previous
                // cursors.
                token.ids.addAll(0, it.ids)
                (tokenDao.insertToken(token))
            }
            .subscribeOn(Schedulers.io())
            .subscribe()
    }
}
