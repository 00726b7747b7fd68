/*
 * Room DAO over cached posts. Community and user feeds come from one parameterised paged query,
 * and the global feed joins global_post for its rank order. Writes act on one post by id:
 * deleting, soft-deleting, changing comment counts or touching the row so that observers refresh.
 * getLatestPost watches for a post newer than the call that a given paging stream has not listed
 * yet.
 */
package com.syvavia.ekosdk.internal.data.dao

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Query
import com.elvivik.socialcloud.sdk.social.feed.AmityCommunityFeedSortOption
import com.elvivik.socialcloud.sdk.social.feed.AmityFeedType
import com.elvivik.socialcloud.sdk.social.feed.AmityPost
import com.elvivik.socialcloud.sdk.social.feed.AmityUserFeedSortOption
import com.syvavia.ekosdk.internal.PostEntity
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import org.joda.time.DateTime

/**
 * Cached posts. Feed queries list parent posts only, filter by isDeleted unless it is null, and
 * order by createdAt as the sort option says.
 */
@Dao
internal abstract class PostDao : EkoObjectDao<PostEntity>() {

    @Query("SELECT * FROM post WHERE postId = :id LIMIT 1")
    abstract override fun getByIdNow(id: String): PostEntity?

    @Query("SELECT * FROM post WHERE postId IN (:ids)")
    abstract override fun getByIdsNow(ids: List<String>): List<PostEntity>

    /**
     * The list holds zero or one post, so a missing row shows up as an empty list.
     */
    @Query("SELECT * FROM post WHERE postId = :postId LIMIT 1")
    abstract fun observePost(postId: String): Flowable<List<PostEntity>>

    @Query("UPDATE post SET feedType = :feedType WHERE postId = :postId")
    abstract fun updateFeedType(postId: String, feedType: String)

    /**
     * Removes the row; softDeleteById below keeps it and sets isDeleted, so feeds filtering on
     * isDeleted drop the post while id lookups still find it.
     */
    @Query("DELETE FROM post WHERE postId = :postId")
    abstract fun deleteById(postId: String): Completable

    @Query("UPDATE post SET isDeleted = 1 WHERE postId = :postId")
    abstract fun softDeleteById(postId: String): Completable

    /**
     * The increment happens inside the UPDATE with no read first; e.g. a count of 3 becomes 4.
     */
    @Query("UPDATE post SET commentCount = commentCount + 1 WHERE postId = :postId")
    abstract fun incrementCommentCount(postId: String)

    /**
     * MAX clamps at zero: 1 becomes 0, and 0 stays 0 rather than turning into -1.
     */
    @Query("UPDATE post SET commentCount = MAX(commentCount - 1, 0) WHERE postId = :postId")
    abstract fun decrementCommentCount(postId: String)

    /**
     * Rewrites the row unchanged so that observers of the post see it again (e.g. after its
     * comments changed).
     */
    @Query("UPDATE post SET postId = postId WHERE postId = :postId")
    abstract fun updatePost(postId: String)

    /**
     * The global feed: the posts stored for it in global_post, in their rank order.
     */
    @Query("SELECT post.* FROM post INNER JOIN global_post ON global_post.postId = post.postId" +
            " WHERE post.isDeleted = 0 ORDER BY global_post.rank ASC")
    /**
     * Lists only non-deleted posts that have a global_post row; the inner join leaves out any post
     * without a rank.
     */
    abstract fun getGlobalPostDataSource(): DataSource.Factory<Int, PostEntity>

    /**
     * Uses the community id as targetId; a sort option whose apiKey is 'firstCreated' lists oldest
     * first, and any other key lists newest first.
     */
    fun getCommunityFeedDataSource(
        communityId: String,
        feedType: String,
        isDeleted: Boolean?,
        sortOption: AmityCommunityFeedSortOption
    ): DataSource.Factory<Int, PostEntity> =
        getFeedDataSourceImpl(AmityPost.TargetType.COMMUNITY.apiKey, communityId, feedType, isDeleted, sortOption.apiKey)

    /**
     * Always asks for the published feed type, so posts of other feed types on a user's feed are
     * not listed.
     */
    fun getUserFeedDataSource(
        userId: String,
        isDeleted: Boolean?,
        sortOption: AmityUserFeedSortOption
    ): DataSource.Factory<Int, PostEntity> =
        getFeedDataSourceImpl(AmityPost.TargetType.USER.apiKey, userId, AmityFeedType.PUBLISHED.apiKey, isDeleted, sortOption.apiKey)

    /**
     * For 'firstCreated' the CASE gives createdAt ascending as the first key; otherwise it gives
     * NULL for every row and createdAt DESC decides the order. A null isDeleted makes its test
     * true, so deleted and live posts are both listed.
     */
    @Query("SELECT * FROM post WHERE targetType = :targetType AND targetId = :targetId" +
            " AND feedType = :feedType AND parentPostId IS NULL" +
            " AND (:isDeleted IS NULL OR isDeleted = :isDeleted)" +
            " ORDER BY CASE WHEN :sortBy = 'firstCreated' THEN createdAt END ASC, createdAt DESC")
    abstract fun getFeedDataSourceImpl(
        targetType: String,
        targetId: String,
        feedType: String,
        isDeleted: Boolean?,
        sortBy: String
    ): DataSource.Factory<Int, PostEntity>

    /**
     * The newest parent post of the target created after now that the query stream does not hold
     * yet; it tells the paging reactor that a new post arrived.
     */
    fun getLatestPost(
        targetId: String,
        targetType: String,
        includeDeleted: Boolean?,
        postTypes: List<String>,
        streamId: Int,
        nonce: Int,
        feedType: AmityFeedType?
    ): Flowable<PostEntity> =
        getLatestPostImpl(
            targetId, targetType, includeDeleted, postTypes.isNotEmpty(), postTypes,
            streamId.toString(), nonce, feedType?.apiKey, DateTime.now()
        )

    /**
     * When hasPostTypes is false an empty postTypes list turns the child-type filter off instead
     * of matching nothing. hash (the stream id as text) together with nonce selects the ids the
     * stream already holds in amity_paging_id, and those posts are not reported again.
     */
    @Query("SELECT * FROM post WHERE targetId = :targetId AND targetType = :targetType" +
            " AND parentPostId IS NULL" +
            " AND (:includeDeleted IS NULL OR isDeleted = :includeDeleted)" +
            " AND (:hasPostTypes = 0 OR postId IN (SELECT parentPostId FROM post WHERE postDataType IN (:postTypes)))" +
            " AND (:feedType IS NULL OR feedType = :feedType)" +
            " AND createdAt > :now" +
            " AND postId NOT IN (SELECT id FROM amity_paging_id WHERE hash = :hash AND nonce = :nonce)" +
            " ORDER BY createdAt DESC LIMIT 1")
    /**
     * now is read once per getLatestPost call and kept while the Flowable lives; e.g. a post
     * created a second before the call is never emitted.
     */
    abstract fun getLatestPostImpl(
        targetId: String,
        targetType: String,
        includeDeleted: Boolean?,
        hasPostTypes: Boolean,
        postTypes: List<String>,
        hash: String,
        nonce: Int,
        feedType: String?,
        now: DateTime
    ): Flowable<PostEntity>

    @Query("DELETE FROM post")
    abstract override fun deleteAll()
}
