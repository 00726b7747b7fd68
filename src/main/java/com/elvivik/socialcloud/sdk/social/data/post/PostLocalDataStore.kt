/*
 * Serves as the local cache layer for posts, passing each read, write, delete, counter change and
 * feed query to the DAOs of the user database. It holds no state of its own and fetches
 * `UserDatabase.get()` again on every call. `getFeedType`, `getPost` and `getPosts` run their
 * query on the io scheduler and block the caller until it ends. `observe` and `getLatestPosts`
 * instead hand back live `Flowable` streams. The feed methods come in two forms:
 * `DataSource.Factory` for the older paging API, and `PagingSource` for the newer one.
 */
package com.elvivik.socialcloud.sdk.social.data.post

import androidx.paging.DataSource
import androidx.paging.PagingSource
import com.elvivik.socialcloud.sdk.core.error.AmityError
import com.elvivik.socialcloud.sdk.core.error.AmityException
import com.elvivik.socialcloud.sdk.social.feed.AmityCommunityFeedSortOption
import com.elvivik.socialcloud.sdk.social.feed.AmityFeedType
import com.elvivik.socialcloud.sdk.social.feed.AmityPost
import com.elvivik.socialcloud.sdk.social.feed.AmityUserFeedSortOption
import com.syvavia.ekosdk.internal.PostEntity
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers

internal class PostLocalDataStore {

    /**
     * Runs the lookup on the calling thread, so it must not be called from the main thread if the
     * DAO forbids that.
     */
    fun hasInLocal(postId: String) =
            UserDatabase.get()
                .postDao()
                .getByIdNow(postId) != null

    /**
     * Nothing is written until the returned `Completable` is subscribed.
     */
    fun savePosts(posts: List<PostEntity>) = Completable.fromAction { UserDatabase.get().postDao().save(posts) }

    fun updateFeedType(postId: String, feedType: AmityFeedType) {
        // The feed type is stored by its `apiKey` string and not as the enum.
        UserDatabase.get().postDao().updateFeedType(postId, feedType.apiKey)
    }

    fun getFeedType(postId: String): AmityFeedType {
        // Stays `NONE` when no row exists for the id; otherwise `enumOf` turns the stored key back
        // into an enum.
        var feedType: AmityFeedType = AmityFeedType.NONE
        // The callable's return value is thrown away; its only job is to assign `feedType`, which
        // the trailing `let` reads once `blockingAwait` has returned.
        return Completable.fromCallable { UserDatabase.get().postDao().getByIdNow(postId)?.let { feedType = AmityFeedType.enumOf(it.feedType) } }
            .subscribeOn(Schedulers.io())
            .blockingAwait()
            .let { feedType }
    }

    fun observe(postId: String): Flowable<PostEntity> {
        return UserDatabase.get()
            .postDao()
            .observePost(postId)
            .map {
                when {
                    // An empty list from the DAO becomes an `ITEM_NOT_FOUND` error, which ends the
                    // stream; otherwise only the first row is emitted.
                    it.isEmpty() -> throw AmityException.create("item not found", null, AmityError.ITEM_NOT_FOUND)
                    else -> it[0]
                }
            }
    }

    fun hardDelete(postId: String) = UserDatabase.get().postDao().deleteById(postId)

    fun softDelete(postId: String) = UserDatabase.get().postDao().softDeleteById(postId)

    fun getPost(postId: String): PostEntity? {
        var post: PostEntity? = null
        // The `return` inside `let` leaves `getPost` with the value captured in the action, or
        // null when no row matched.
        return Completable.fromAction { post = UserDatabase.get().postDao().getByIdNow(postId) }
                .subscribeOn(Schedulers.io())
                .blockingAwait()
                .let { return post }
    }

    fun getPosts(postIds: List<String>): List<PostEntity> {
        var posts: List<PostEntity> = emptyList()
        // Ids with no stored row are simply left out, so the result can be shorter than `postIds`.
        return Completable.fromAction { posts = UserDatabase.get().postDao().getByIdsNow(postIds).let { dbPosts ->
            when (dbPosts.isEmpty()) {
                true -> dbPosts
                else -> {
                    // This maps each id to its position in the request; if an id repeats, its last
                    // index wins.
                    val orderById: Map<String, Int> = postIds.withIndex().associate { (i, key) -> key to i }
                    // Example: `postIds` [b, a, c] with stored rows a and b gives the map {b:0,
                    // a:1, c:2}, so the result is [b, a]. A row whose id is not in the map sorts
                    // by null, and Kotlin's `sortedBy` puts nulls first.
                    dbPosts.sortedBy { orderById[it.postId] }
                }
            }
        } }
            .subscribeOn(Schedulers.io())
            .blockingAwait()
            .let { posts }
    }

    fun getGlobalPostsDataSourceFactory(): DataSource.Factory<Int, PostEntity> {
        return UserDatabase.get().postDao().getGlobalPostDataSource()
    }

    fun getCommunityPostsDataSourceFactory(
        communityId: String,
        sortOption: AmityCommunityFeedSortOption,
        isDeleted: Boolean?,
        feedType: AmityFeedType
    ): DataSource.Factory<Int, PostEntity> {
        // The feed type goes in as its `apiKey` and the sort option as the enum, unlike the
        // paging-source version below, which does the reverse.
        return UserDatabase.get().postDao().getCommunityFeedDataSource(communityId, feedType.apiKey, isDeleted, sortOption)
    }

    fun getUserPostsDataSourceFactory(
        userId: String,
        sortOption: AmityUserFeedSortOption,
        isDeleted: Boolean?
    ): DataSource.Factory<Int, PostEntity> {
        return UserDatabase.get().postDao().getUserFeedDataSource(userId, isDeleted, sortOption)
    }

    fun getCommunityPostsPagingSource(
        communityId: String,
        sortOption: AmityCommunityFeedSortOption,
        feedType: AmityFeedType,
        isDeleted: Boolean?,
        postTypes: List<AmityPost.DataType> = emptyList()
    ): PagingSource<Int, PostEntity> {
        val isDeletedParam = isDeleted
        // An empty `postTypes` list is passed as it is; the DAO query decides what an empty filter
        // means.
        return UserDatabase.get().communityPostPagingDao().getCommunityPostPagingSource(
            communityId = communityId,
            feedType = feedType,
            isDeleted = isDeletedParam,
            sortBy = sortOption.apiKey,
            postTypes = postTypes
        )
    }

    fun getUserPostsPagingSource(
        userId: String,
        sortOption: AmityUserFeedSortOption,
        isDeleted: Boolean?,
        postTypes: List<AmityPost.DataType> = emptyList()
    ): PagingSource<Int, PostEntity> {
        val isDeletedParam = isDeleted
        // The caller's `isDeleted` is passed as the DAO's `includeDeleted` argument.
        return UserDatabase.get().userPostPagingDao().getUserFeedPagingSource(
            userId = userId,
            includeDeleted = isDeletedParam,
            sortBy = sortOption.apiKey,
            postTypes = postTypes,
        )
    }

    fun getGlobalPostsPagingSource(): PagingSource<Int, PostEntity> {
        return UserDatabase.get().globalFeedPagingDao().queryGlobalFeedPost()
    }

    fun getGlobalPostsV5PagingSource(): PagingSource<Int, PostEntity> {
        // Reads through a separate DAO from `getGlobalPostsPagingSource`, though both return the
        // same entity type.
        return UserDatabase.get().globalFeedV5PagingDao().queryGlobalFeedPost()
    }

    fun incrementCommentCount(postId: String) {
        UserDatabase.get()
                .postDao()
                .incrementCommentCount(postId)
    }

    fun decrementCommentCount(postId: String) {
        UserDatabase.get()
                .postDao()
                .decrementCommentCount(postId)
    }

    /**
     * Only the id reaches the DAO's `updatePost`; no new field values are supplied.
     */
    fun notifyPost(postId: String) {
        UserDatabase.get()
                .postDao()
                .updatePost(postId)
    }
    fun getLatestPosts(targetId: String, targetType: String, dynamicQueryStreamKeyCreator: DynamicQueryStreamKeyCreator, nonce: Int, includeDeleted: Boolean?, postTypes: List<String>, feedType: AmityFeedType?): Flowable<PostEntity> {
        // The stream id is the hash code of the key creator's map, so two creators with equal maps
        // share one id.
        val streamId = dynamicQueryStreamKeyCreator.toMap().hashCode()
        return UserDatabase.get()
            .postDao()
            .getLatestPost(targetId, targetType, includeDeleted, postTypes, streamId, nonce, feedType)
    }

}
