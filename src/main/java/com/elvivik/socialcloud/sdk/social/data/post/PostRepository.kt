/*
 * Serves posts by combining a remote data store, a local store and mappers that turn stored
 * PostEntity rows into AmityPost. Single-post fetches and edits go to the server first and then
 * write the response into the local store through PostQueryPersister. Reads, and every feed, come
 * from the local store; feeds pair a local data source with a boundary callback or mediator, and
 * all of them use the same page size. Approve and decline change the local feed type before the
 * server call and roll it back if that call fails. No state is kept between calls, and each method
 * builds fresh store and mapper instances.
 */
package com.elvivik.socialcloud.sdk.social.data.post

import androidx.paging.PagedList
import androidx.paging.PagingConfig
import androidx.paging.PagingData

import com.elvivik.socialcloud.sdk.common.ModelMapper
import com.elvivik.socialcloud.sdk.core.data.tombstone.TombstoneRepository
import com.elvivik.socialcloud.sdk.core.error.AmityError
import com.elvivik.socialcloud.sdk.core.mention.AmityMentioneeTarget
import com.elvivik.socialcloud.sdk.social.feed.AmityCommunityFeedSortOption
import com.elvivik.socialcloud.sdk.social.feed.AmityFeedType
import com.elvivik.socialcloud.sdk.social.feed.AmityPost
import com.elvivik.socialcloud.sdk.social.feed.AmityUserFeedSortOption
import com.syvavia.ekosdk.AmityObjectRepository
import com.syvavia.ekosdk.internal.AmityPostAttachment
import com.syvavia.ekosdk.internal.PostEntity
import com.syvavia.ekosdk.internal.TombstoneModelType
import com.syvavia.ekosdk.internal.data.boundarycallback.CommunityFeedBoundaryCallback
import com.syvavia.ekosdk.internal.data.boundarycallback.GlobalFeedBoundaryCallback
import com.syvavia.ekosdk.internal.data.boundarycallback.UserFeedBoundaryCallback
import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator
import com.syvavia.ekosdk.internal.paging.DynamicQueryStreamPagerCreator
import com.syvavia.ekosdk.internal.paging.QueryStreamPagerCreator
import com.syvavia.ekosdk.internal.repository.post.CommunityPostMediator
import com.syvavia.ekosdk.internal.repository.post.CustomPostRankingMediator
import com.syvavia.ekosdk.internal.repository.post.GlobalFeedMediator
import com.syvavia.ekosdk.internal.repository.post.UserPostMediator
import com.syvavia.ekosdk.internal.repository.post.helper.PostComposerFunction
import com.google.gson.JsonObject

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single

/**
 * Supplies the fetch, cache-read, cache-observe and mapper hooks that AmityObjectRepository
 * declares for PostEntity and AmityPost.
 */
internal class PostRepository :
    AmityObjectRepository<PostEntity, AmityPost>() {

    /**
     * Persists the fetched post only if the fetch succeeds; a failing fetch leaves the cache as it
     * was, except for the not-found case below.
     */
    override fun fetchAndSave(objectId: String): Completable {
        return PostRemoteDataStore().fetchPost(objectId)
            .flatMapCompletable { PostQueryPersister().persist(it) }
            .onErrorResumeNext { throwable ->
                if (AmityError.from(throwable) == AmityError.ITEM_NOT_FOUND) {
                    // When the server says the post no longer exists, the local copy is
                    // hard-deleted first and the original error is then re-emitted, so the caller
                    // still sees the failure. Any other error passes through with the cache
                    // untouched.
                    PostLocalDataStore().hardDelete(objectId)
                        .andThen(Completable.error(throwable))
                } else
                    Completable.error(throwable)
            }
    }

    /**
     * Synchronous local lookup; returns null when the post is not cached and never calls the
     * server.
     */
    override fun queryFromCache(objectId: String): PostEntity? {
        return PostLocalDataStore().getPost(objectId)
    }

    override fun observeFromCache(objectId: String): Flowable<PostEntity> {
        return PostLocalDataStore().observe(objectId)
    }

    override fun mapper(): ModelMapper<PostEntity, AmityPost> {
        return PostModelMapper()
    }

    /**
     * Legacy PagedList feed returning an RxJava 2 Flowable, unlike the rxjava3 types used by the
     * single-post methods. Rows from the local factory go through PostComposerFunction, and the
     * boundary callback is sized by getDefaultPageSize.
     */
    @Deprecated("pagedList will be unsupported soon")
    fun getGlobalFeedPagedList(): io.reactivex.Flowable<PagedList<AmityPost>> {
        val sourceFactory = PostLocalDataStore().getGlobalPostsDataSourceFactory()
        val boundaryCallback = GlobalFeedBoundaryCallback(getDefaultPageSize())
        return createRxCollectionWithBoundaryCallback(
            sourceFactory.map(PostComposerFunction()),
            boundaryCallback
        )
    }

    @Deprecated("pagedList will be unsupported soon")
    fun getUserFeedPagedList(
        userId: String,
        sortOption: AmityUserFeedSortOption,
        isDeleted: Boolean?
    ): io.reactivex.Flowable<PagedList<AmityPost>> {
        // The local query receives the sort option as an enum, while the callback below receives
        // its apiKey. Both must describe the same filter, or the fetched pages will not match the
        // displayed rows.
        val sourceFactory =
            PostLocalDataStore().getUserPostsDataSourceFactory(userId, sortOption, isDeleted)
        val boundaryCallback = UserFeedBoundaryCallback(
            userId,
            sortOption.apiKey,
            isDeleted,
            getDefaultPageSize()
        )
        return createRxCollectionWithBoundaryCallback(
            sourceFactory.map(PostComposerFunction()),
            boundaryCallback
        )
    }

    /**
     * Paging 3 version of the user feed. The mediator loads from the server and the factory lambda
     * builds a new local paging source each time it is invoked. Every filter, including postTypes
     * (empty by default), is passed to both sides unchanged.
     */
    fun getUserPostPagingData(
        userId: String,
        sortOption: AmityUserFeedSortOption,
        isDeleted: Boolean?,
        postTypes: List<AmityPost.DataType> = emptyList()
    ): io.reactivex.Flowable<PagingData<AmityPost>> {
        return DynamicQueryStreamPagerCreator(
            pagingConfig = PagingConfig(
                pageSize = getDefaultPageSize(), enablePlaceholders = false
            ),
            mediator = UserPostMediator(
                userId, sortOption.apiKey, isDeleted, postTypes
            ),
            pagingSourceFactory = {
                PostLocalDataStore().getUserPostsPagingSource(
                    userId,
                    sortOption,
                    isDeleted,
                    postTypes
                )
            },
            mapper = PostModelMapper()
        ).create()
    }

    @Deprecated("pagedList will be unsupported soon")
    fun getCommunityFeedPagedList(
        communityId: String,
        sortOption: AmityCommunityFeedSortOption,
        isDeleted: Boolean?,
        feedType: AmityFeedType
    ): io.reactivex.Flowable<PagedList<AmityPost>> {
        // Same pattern as the user feed, with feedType passed as an enum locally and as
        // feedType.apiKey to the callback.
        val sourceFactory = PostLocalDataStore().getCommunityPostsDataSourceFactory(
            communityId,
            sortOption, isDeleted, feedType
        )
        val boundaryCallback = CommunityFeedBoundaryCallback(
            communityId,
            sortOption.apiKey,
            isDeleted,
            feedType.apiKey,
            getDefaultPageSize()
        )
        return createRxCollectionWithBoundaryCallback(
            sourceFactory.map(PostComposerFunction()),
            boundaryCallback
        )
    }

    /**
     * Parameter order differs from CommunityPostMediator: this method takes feedType before
     * isDeleted, while the mediator takes isDeleted before feedType. Check positional arguments
     * when editing.
     */
    fun getCommunityPostPagingData(
        communityId: String,
        sortOption: AmityCommunityFeedSortOption,
        feedType: AmityFeedType,
        isDeleted: Boolean?,
        postTypes: List<AmityPost.DataType> = emptyList()
    ): io.reactivex.Flowable<PagingData<AmityPost>> {
        return DynamicQueryStreamPagerCreator(
            pagingConfig = PagingConfig(
                pageSize = getDefaultPageSize(),
                enablePlaceholders = false
            ),
            mediator = CommunityPostMediator(
                communityId, sortOption.apiKey, isDeleted, feedType, postTypes
            ),
            pagingSourceFactory = {
                PostLocalDataStore().getCommunityPostsPagingSource(
                    communityId, sortOption, feedType, isDeleted, postTypes
                )
            },
            mapper = PostModelMapper()
        ).create()
    }

    /**
     * Uses the non-dynamic pager creator and takes no filters, so every global feed request is
     * identical.
     */
    fun getGlobalFeedPagingData(): io.reactivex.Flowable<PagingData<AmityPost>> =
        QueryStreamPagerCreator(
            PagingConfig(pageSize = getDefaultPageSize(), enablePlaceholders = false),
            mediator = GlobalFeedMediator(),
            pagingSourceFactory = {
                PostLocalDataStore().getGlobalPostsPagingSource()
            },
            mapper = PostModelMapper()
        ).create()

    /**
     * Same as the global feed but with CustomPostRankingMediator and the V5 global paging source.
     */
    fun getCustomPostRankingPagingData(): io.reactivex.Flowable<PagingData<AmityPost>> =
        QueryStreamPagerCreator(
            PagingConfig(pageSize = getDefaultPageSize(), enablePlaceholders = false),
            mediator = CustomPostRankingMediator(),
            pagingSourceFactory = {
                PostLocalDataStore().getGlobalPostsV5PagingSource()
            },
            mapper = PostModelMapper()
        ).create()

    fun getPost(postId: String): AmityPost? {
        val postEntity = PostLocalDataStore().getPost(postId)
        // Returns null for an uncached post instead of fetching it.
        return postEntity?.let { PostModelMapper().map(it) }
    }

    fun getPosts(postIds: List<String>): List<AmityPost> {
        // An empty ID list returns at once without querying the store; otherwise only posts found
        // locally are mapped.
        return if (postIds.isNotEmpty()) {
            PostLocalDataStore().getPosts(postIds).map { PostModelMapper().map(it) }
        } else emptyList()
    }

    fun createPostV4(
        targetType: String,
        targetId: String,
        data: JsonObject,
        attachments: List<AmityPostAttachment?>?,
        dataType: AmityPost.DataType? = null,
        metadata: JsonObject?,
        mentionees: List<AmityMentioneeTarget>?
    ): Single<String> {
        // The whole create response is persisted before the new ID is read, so the post is already
        // cached when the ID is emitted. If the first entry is null, an empty ID is emitted.
        return PostRemoteDataStore()
            .createPost(targetType, targetId, data, attachments, dataType, metadata, mentionees)
            .flatMap { persistResponse ->
                PostQueryPersister().persist(persistResponse)
                    .andThen(Single.just(persistResponse.posts.first()?.postId ?: ""))
            }
    }

    fun deletePost(postId: String, hardDelete: Boolean): Completable {
        // The cache changes only when the server reports success; a response that is not
        // successful completes quietly with no local change.
        return PostRemoteDataStore().deletePost(postId, hardDelete).flatMapCompletable {
            if (!it.isSuccess) Completable.complete()
            else {
                if (hardDelete)
                    PostLocalDataStore().hardDelete(postId)
                        .andThen(Completable.defer {
                            // Deferred so the tombstone is created only after the hard delete
                            // completes. It records ITEM_NOT_FOUND for this post ID.
                            TombstoneRepository().saveTombstone(
                                postId,
                                TombstoneModelType.POST,
                                AmityError.ITEM_NOT_FOUND
                            )
                        })
                else PostLocalDataStore().softDelete(postId)
            }
        }
    }

    /**
     * Optimistic approval. For example, a post stored as DECLINED becomes PUBLISHED locally before
     * the request is sent. On FORBIDDEN it is set to NONE; on any other error it goes back to
     * DECLINED. doOnError does not absorb the error, so the caller still receives it.
     */
    fun approvePost(postId: String): Completable {
        // Captured per call and written when the Flowable is subscribed. If reading the feed type
        // fails, it stays NONE, and both error branches then write NONE.
        var initialFeedType = AmityFeedType.NONE

        return Flowable.fromCallable {
            initialFeedType = PostLocalDataStore().getFeedType(postId)
            PostLocalDataStore().updateFeedType(postId, AmityFeedType.PUBLISHED)
        }
            .flatMapCompletable {
                PostRemoteDataStore().approvePost(postId).ignoreElement()
            }
            .doOnError { exception ->
                if (AmityError.from(exception) == AmityError.FORBIDDEN_ERROR) {
                    PostLocalDataStore().updateFeedType(
                        postId,
                        AmityFeedType.NONE
                    )
                } else {
                    PostLocalDataStore().updateFeedType(
                        postId,
                        initialFeedType
                    ) // reset updated feedType because exception
                }
            }
    }

    /**
     * Mirror of approvePost that sets DECLINED optimistically and uses the same rollback rules.
     */
    fun declinePost(postId: String): Completable {
        var initialFeedType = AmityFeedType.NONE

        return Flowable.fromCallable {
            initialFeedType = PostLocalDataStore().getFeedType(postId)
            PostLocalDataStore().updateFeedType(postId, AmityFeedType.DECLINED)
        }
            .flatMapCompletable {
                PostRemoteDataStore().declinePost(postId).ignoreElement()
            }
            .doOnError { exception ->
                if (AmityError.from(exception) == AmityError.FORBIDDEN_ERROR) {
                    PostLocalDataStore().updateFeedType(
                        postId,
                        AmityFeedType.NONE
                    )
                } else {
                    PostLocalDataStore().updateFeedType(
                        postId,
                        initialFeedType
                    ) // reset updated feedType because exception
                }
            }
    }

    /**
     * The edited post returned by the server is persisted, so the cache updates only after a
     * successful edit.
     */
    fun editPost(
        postId: String,
        data: JsonObject,
        metadata: JsonObject?,
        mentionees: List<AmityMentioneeTarget>?,
        attachments: List<AmityPostAttachment?>?
    ) = PostRemoteDataStore().editPost(postId, data, metadata, mentionees, attachments)
        .flatMapCompletable { PostQueryPersister().persist(it) }

    /**
     * Persists the server response so the cached post reflects the new flag state. unFlagPost
     * below does the same.
     */
    fun flagPost(postId: String) =
        PostRemoteDataStore().flagPost(postId)
            .flatMapCompletable { PostQueryPersister().persist(it) }

    fun unFlagPost(postId: String) =
        PostRemoteDataStore().unFlagPost(postId)
            .flatMapCompletable { PostQueryPersister().persist(it) }

    /**
     * Observes the local store only and makes no request from here. postTypes become apiKey
     * strings, while feedType stays an enum. The key creator and nonce are passed through
     * unchanged. In the store call, includeDeleted comes after nonce.
     */
    fun getLatestPost(
        targetId: String,
        targetType: String,
        includeDeleted: Boolean?,
        postTypes: List<AmityPost.DataType>,
        dynamicQueryStreamKeyCreator: DynamicQueryStreamKeyCreator,
        nonce: Int,
        feedType: AmityFeedType? = null
    ): Flowable<AmityPost> {
        return PostLocalDataStore().getLatestPosts(
            targetId,
            targetType,
            dynamicQueryStreamKeyCreator,
            nonce,
            includeDeleted,
            postTypes.map { it.apiKey },
            feedType
        ).map { PostModelMapper().map(it) }
    }

    /**
     * Goes straight to the server; nothing is read from or written to the cache.
     */
    fun isFlaggedByMe(postId: String) = PostRemoteDataStore().isFlaggedByMe(postId)

    /**
     * Shared by every pager and boundary callback in this class, so changing 15 changes the
     * request size of every feed.
     */
    private fun getDefaultPageSize(): Int {
        return 15
    }
}
