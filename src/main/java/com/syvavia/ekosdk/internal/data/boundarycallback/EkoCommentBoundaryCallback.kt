/*
 * Loads comments for one reference page by page: the constructor fetches the first page, and each
 * later page is fetched when comments pass through apply. Each successful response stores its
 * next-page token under the last comment on that page that passes the deleted filter. When apply
 * later sees that comment id, mapByComment requests the page for that token. A first-page response
 * clears locally stored comments for the reference before it completes. All requests subscribe on
 * one executor shared by every instance and retry up to three times with growing delays.
 */
package com.syvavia.ekosdk.internal.data.boundarycallback

import androidx.arch.core.util.Function
import androidx.core.util.Pair

import com.elvivik.socialcloud.sdk.social.comment.AmityComment
import com.elvivik.socialcloud.sdk.social.comment.AmityCommentSortOption
import com.elvivik.socialcloud.sdk.social.data.comment.CommentLocalDataStore
import com.elvivik.socialcloud.sdk.social.data.comment.CommentRemoteDataStore
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.api.socket.request.CommentQueryRequest
import com.github.davidmoten.rx2.RetryWhen
import com.google.common.collect.Maps
import com.google.common.collect.Sets

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.Subject

import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

import timber.log.Timber

/**
 * Serves as a mapping function over loaded comments, so that binding a comment can start the next
 * page request.
 */
class EkoCommentBoundaryCallback(
    private val referenceId: String,
    private val referenceType: String,
    private val isFilterByParentId: Boolean,
    private val parentId: String?,
    private val isDeleted: Boolean?,
    private val sortBy: AmityCommentSortOption,
    pageSize: Int,
    private val delaySubject: Subject<Boolean>
) : EkoBoundaryCallback<AmityComment>(pageSize), Function<AmityComment, AmityComment> {

    /**
     * Maps a comment id to its next-page token and a flag that becomes true once the request for
     * that token is subscribed, so a comment bound many times starts only one request at a time.
     */
    val commentIdAndTokenMap: MutableMap<String, Pair<String, Boolean>> = Maps.newConcurrentMap()

    /**
     * Holds the ids of every comment passed through apply, so a token that arrives after its
     * comment was already bound can still start the next page.
     */
    private val commentIdSet: MutableSet<String> = Sets.newConcurrentHashSet()

    /**
     * Starting the first request here means that constructing the callback already issues a
     * network query.
     */
    init {
        onFirstLoaded()
    }

    override fun onFirstLoaded() {
        val options = CommentQueryRequest.CommentQueryRequestOptions()
        options.limit = pageSize
        options.type = "pagination"
        Timber.tag(EkoCommentBoundaryCallback::class.java.name).i("onFirstLoaded")
        call(options)
            .doOnComplete {
                // The subject is completed whether the first page succeeds or fails, so anything
                // waiting on it is released in both cases.
                delaySubject.onComplete()
            }.doOnError {
                delaySubject.onComplete()
            }
            .subscribeOn(Schedulers.from(SINGLE_THREAD_EXECUTOR))
            .subscribe(this)
    }

    /**
     * These paging hooks are left empty because further pages are requested from apply instead.
     */
    override fun onItemAtEndLoaded(itemAtEnd: AmityComment) {
    }

    override fun onItemAtFrontLoaded(itemAtFront: AmityComment) {
    }

    override fun onZeroItemsLoaded() {
    }

    override fun apply(input: AmityComment): AmityComment {
        commentIdSet.add(input.getCommentId())
        mapByComment(input.getCommentId())
        return input
    }

    // Loads the next page once the comment that ends the current page has been bound
    private fun mapByComment(commentId: String) {
        var pair: Pair<String, Boolean> = commentIdAndTokenMap[commentId] ?: return
        // A token is requested only when it is non-empty and not already in flight; once the first
        // bind sets the flag to true, binding the same comment again does nothing.
        if (!pair.first.isNullOrEmpty() && pair.second != true) {
            val options =
                CommentQueryRequest.CommentQueryRequestOptions(
                    token = pair.first
                )
            options.type = "pagination"
            call(options)
                .doOnSubscribe {
                    pair = Pair.create(pair.first, true)
                    this.commentIdAndTokenMap[commentId] = pair
                }
                .doOnError {
                    // The flag is reset on failure, which arrives only after call's retries are
                    // used up, so the next bind of this comment tries the token again.
                    pair = Pair.create(pair.first, false)
                    this.commentIdAndTokenMap[commentId] = pair
                }
                .subscribeOn(Schedulers.from(SINGLE_THREAD_EXECUTOR))
                .subscribe(this)
        }
    }

    @Suppress("DEPRECATION")
    @Deprecated("hack before moving to paging data")
    private fun clearComments(): Completable {
        return CommentLocalDataStore().deleteByReferenceId(referenceId).toV2()
            .subscribeOn(Schedulers.io())
    }

    private fun call(options: CommentQueryRequest.CommentQueryRequestOptions): Completable {
        val queryRequest =
            CommentQueryRequest(
                referenceId = referenceId,
                referenceType = referenceType,
                filterByParentId = isFilterByParentId,
                parentId = parentId,
                sortBy = sortBy.apiKey,
                options = options
            )

        // On error, retryWhen re-runs the whole chain, including the local clear for a first page:
        // up to three retries, with delays that start at 1 s, grow by a factor of 1.5 and are
        // capped at 10 s (1 s, 1.5 s, 2.25 s). ignoreElement then discards the response, so
        // callers see only completion or error.
        return CommentRemoteDataStore().queryComments(queryRequest)
            .toV2()
            .flatMap { toBeSaved ->
                // A request without a token is the first page, so stale local comments are dropped
                if (options.token.isNullOrEmpty()) {
                    clearComments().andThen(Single.defer { Single.just(toBeSaved) })
                } else {
                    Single.just(toBeSaved)
                }
            }
            .flatMap { toBeSaved -> Single.defer { Single.just(toBeSaved) } }
            .doOnSuccess { result ->
                val comments = result.comments
                // An empty page records no token, so loading stops there even if the response
                // carries a next token.
                if (!comments.isNullOrEmpty()) {
                    // Find the last comment on this page that passes the deleted filter
                    var lastCommentId: String? = null
                    val listIterator = comments.listIterator(comments.size)
                    while (listIterator.hasPrevious()) {
                        val comment = listIterator.previous()
                        // With isDeleted null every comment qualifies; with isDeleted false, a
                        // page ending in [A not deleted, B deleted] picks A.
                        val satisfied: Boolean =
                            isDeleted == null || isDeleted == comment.deleted
                        if (satisfied) {
                            lastCommentId = comment.commentId
                            break
                        }
                    }
                    val next = result.token?.next
                    if (!next.isNullOrEmpty()) {
                        if (!lastCommentId.isNullOrEmpty()) {
                            // The flag starts as false so that the token can be requested once
                            // this comment is bound.
                            commentIdAndTokenMap[lastCommentId] = Pair.create(next, false)
                            // If apply already saw this comment before its token was stored, apply
                            // may not run for it again, so the next page is requested now.
                            if (commentIdSet.contains(lastCommentId)) {
                                mapByComment(lastCommentId)
                            }
                        } else {
                            // No visible comment on this page, so fetch the next one right away
                            val requestOptions =
                                CommentQueryRequest.CommentQueryRequestOptions(
                                    token = next
                                )
                            requestOptions.type = "pagination"
                            // A page whose comments all fail the filter chains straight to the
                            // next token, and this repeats until a page has a qualifying comment
                            // or no next token.
                            call(requestOptions)
                                .subscribeOn(Schedulers.from(SINGLE_THREAD_EXECUTOR))
                                .subscribe(this)
                        }
                    }
                }
            }
            .retryWhen(
                RetryWhen.maxRetries(3)
                    .exponentialBackoff(1L, 10L, TimeUnit.SECONDS, 1.5)
                    .action { errorAndDuration ->
                        Timber.tag(EkoCommentBoundaryCallback::class.java.name)
                            .e(
                                errorAndDuration.throwable(),
                                "an error occurred, back-off for durationMs:%s",
                                errorAndDuration.durationMs()
                            )
                    }
                    .build()
            )
            .ignoreElement()
    }

    companion object {
        /**
         * This executor is shared by all instances, so subscriptions from every comment list start
         * one at a time on a single thread.
         */
        private val SINGLE_THREAD_EXECUTOR: Executor = Executors.newSingleThreadExecutor()
    }
}
