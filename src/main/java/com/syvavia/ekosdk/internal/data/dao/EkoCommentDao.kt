/*
 * Room access to the comment table for paged lists, observed lists and the query stream's
 * new-comment check. Each sorting wrapper maps the sort option to a newestFirst flag through
 * isNewestFirst, then calls an Impl @Query that ends with the shared ORDER constant, so those
 * lists all order the same way. Hard deletes remove rows. Soft deletes set isDeleted and keep the
 * rows, which stay visible to queries that pass isDeleted as null.
 */
package com.syvavia.ekosdk.internal.data.dao

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Query
import com.elvivik.socialcloud.sdk.social.comment.AmityComment
import com.elvivik.socialcloud.sdk.social.comment.AmityCommentSortOption
import com.syvavia.ekosdk.internal.entity.CommentEntity
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import org.joda.time.DateTime

/**
 * Cached comments. Lists filter by isDeleted unless it is null; LAST_CREATED lists newest first,
 * every other sort option oldest first.
 */
@Dao
internal abstract class EkoCommentDao : EkoObjectDao<CommentEntity>() {

    @Query("SELECT * FROM comment WHERE commentId = :id LIMIT 1")
    abstract override fun getByIdNow(id: String): CommentEntity?

    @Query("SELECT * FROM comment WHERE commentId IN (:ids)")
    abstract override fun getByIdsNow(ids: List<String>): List<CommentEntity>

    /**
     * The Flowable re-emits whenever the comment table changes and stays silent while the id has
     * no row.
     */
    @Query("SELECT * FROM comment WHERE commentId = :commentId LIMIT 1")
    abstract fun getById(commentId: String): Flowable<CommentEntity>

    /**
     * Room defers the delete until the Completable is subscribed.
     */
    @Query("DELETE FROM comment WHERE commentId = :commentId")
    abstract fun deleteById(commentId: String): Completable

    /**
     * Keeps the row, so lists queried with isDeleted false drop it while lists with isDeleted null
     * still show it.
     */
    @Query("UPDATE comment SET isDeleted = 1 WHERE commentId = :commentId")
    abstract fun softDeleteById(commentId: String): Completable

    /**
     * Matches on referenceId alone, so comments of every reference type that share this id are
     * removed.
     */
    @Query("DELETE FROM comment WHERE referenceId = :referenceId")
    abstract fun deleteByReferenceId(referenceId: String): Completable

    fun getAll(referenceType: String, referenceId: String, isDeleted: Boolean?, sortOption: AmityCommentSortOption): DataSource.Factory<Int, CommentEntity> =
        getAllImpl(referenceType, referenceId, isDeleted, isNewestFirst(sortOption))

    /**
     * A null isDeleted makes the first branch true and skips the filter. Room binds a Boolean as 1
     * or 0.
     */
    @Query("SELECT * FROM comment WHERE referenceType = :referenceType AND referenceId = :referenceId" +
            " AND (:isDeleted IS NULL OR isDeleted = :isDeleted)" + ORDER)
    abstract fun getAllImpl(referenceType: String, referenceId: String, isDeleted: Boolean?, newestFirst: Boolean): DataSource.Factory<Int, CommentEntity>

    /**
     * The comments directly under parentId; a null parentId gives the top-level comments.
     */
    fun getAllByParentId(referenceType: String, referenceId: String, parentId: String?, isDeleted: Boolean?, sortOption: AmityCommentSortOption): DataSource.Factory<Int, CommentEntity> =
        getAllByParentIdImpl(referenceType, referenceId, parentId, isDeleted, isNewestFirst(sortOption))

    /**
     * With a null parentId, only top-level rows match, because parentId = NULL is never true in
     * SQL and needs the IS NULL branch. With a non-null parentId, only the equality branch can
     * hold.
     */
    @Query("SELECT * FROM comment WHERE referenceType = :referenceType AND referenceId = :referenceId" +
            " AND ((:parentId IS NULL AND parentId IS NULL) OR parentId = :parentId)" +
            " AND (:isDeleted IS NULL OR isDeleted = :isDeleted)" + ORDER)
    abstract fun getAllByParentIdImpl(referenceType: String, referenceId: String, parentId: String?, isDeleted: Boolean?, newestFirst: Boolean): DataSource.Factory<Int, CommentEntity>

    /**
     * Rows come back in ORDER, not in the order of ids, and ids with no row are simply absent.
     */
    fun getAllByIds(ids: List<String>, sortOption: AmityCommentSortOption): Flowable<List<CommentEntity>> =
        getAllByIdsImpl(ids, isNewestFirst(sortOption))

    @Query("SELECT * FROM comment WHERE commentId IN (:ids)" + ORDER)
    abstract fun getAllByIdsImpl(ids: List<String>, newestFirst: Boolean): Flowable<List<CommentEntity>>

    /**
     * The top-level comments of the reference, newest first.
     */
    @Query("SELECT * FROM comment WHERE referenceType = :referenceType AND referenceId = :referenceId" +
            " AND parentId IS NULL ORDER BY createdAt DESC")
    /**
     * There is no isDeleted filter, so soft-deleted comments are included.
     */
    abstract fun getLatestComments(referenceType: String, referenceId: String): List<CommentEntity>

    /**
     * Blocking read of the replies under parentId, with soft-deleted replies included.
     */
    fun getLatestReplies(parentId: String, referenceType: String, referenceId: String, sortOption: AmityCommentSortOption): List<CommentEntity> =
        getLatestRepliesImpl(parentId, referenceType, referenceId, isNewestFirst(sortOption))

    @Query("SELECT * FROM comment WHERE parentId = :parentId AND referenceType = :referenceType" +
            " AND referenceId = :referenceId" + ORDER)
    abstract fun getLatestRepliesImpl(parentId: String, referenceType: String, referenceId: String, newestFirst: Boolean): List<CommentEntity>

    /**
     * The newest comment of the query stream created after now that the stream does not hold yet;
     * it tells the paging reactor that a new comment arrived.
     */
    fun getLatestComment(referenceType: String, referenceId: String, parentId: String?, isDeleted: Boolean?, hash: Int, nonce: Int): Flowable<CommentEntity> =
        getLatestCommentImpl(referenceType, referenceId, parentId, isDeleted, hash.toString(), nonce, DateTime.now())

    /**
     * The wrapper takes now from DateTime.now() once, and Room re-runs the query with that same
     * bound value on each table change, so only comments created after the call qualify. Ids that
     * the stream already holds under this hash and nonce are excluded, so a new comment stops
     * being reported once it is paged in.
     */
    @Query("SELECT * FROM comment WHERE referenceType = :referenceType AND referenceId = :referenceId" +
            " AND ((:parentId IS NULL AND parentId IS NULL) OR parentId = :parentId)" +
            " AND (:isDeleted IS NULL OR isDeleted = :isDeleted)" +
            " AND createdAt > :now" +
            " AND commentId NOT IN (SELECT id FROM amity_paging_id WHERE hash = :hash AND nonce = :nonce)" +
            " ORDER BY createdAt DESC LIMIT 1")
    abstract fun getLatestCommentImpl(referenceType: String, referenceId: String, parentId: String?, isDeleted: Boolean?, hash: String, nonce: Int, now: DateTime): Flowable<CommentEntity>

    /**
     * The comments of the query shown after offsetCommentId (all of them when it is null).
     */
    fun observeCommentAfter(referenceType: String, referenceId: String, parentId: String?, isFilterByParentId: Boolean, sortOption: AmityCommentSortOption, offsetCommentId: String?): Flowable<List<CommentEntity>> {
        // newestFirst decides which side of the offset comment counts as after: older rows for
        // newest-first lists and newer rows otherwise.
        val newestFirst = isNewestFirst(sortOption)
        return observeCommentAfterImpl(referenceType, referenceId, parentId, isFilterByParentId, newestFirst, offsetCommentId)
    }

    /**
     * isFilterByParentId = 0 drops the parent filter, so replies and top-level comments both
     * match. If the offset comment was created at 10:00, a newest-first list returns rows from
     * before 10:00 and an oldest-first list returns rows after it. Rows created at exactly 10:00
     * are excluded either way. If offsetCommentId has no row, the subquery is NULL and nothing
     * matches.
     */
    @Query("SELECT * FROM comment WHERE referenceType = :referenceType AND referenceId = :referenceId" +
            " AND (:isFilterByParentId = 0 OR (:parentId IS NULL AND parentId IS NULL) OR parentId = :parentId)" +
            " AND (:offsetCommentId IS NULL" +
            " OR (:newestFirst = 1 AND createdAt < (SELECT createdAt FROM comment WHERE commentId = :offsetCommentId))" +
            " OR (:newestFirst = 0 AND createdAt > (SELECT createdAt FROM comment WHERE commentId = :offsetCommentId)))" + ORDER)
    abstract fun observeCommentAfterImpl(referenceType: String, referenceId: String, parentId: String?, isFilterByParentId: Boolean, newestFirst: Boolean, offsetCommentId: String?): Flowable<List<CommentEntity>>

    /**
     * Marks deleted the comments of the same reference created after the given one.
     */
    @Query("UPDATE comment SET isDeleted = 1 WHERE referenceId = (SELECT referenceId FROM comment WHERE commentId = :commentId)" +
            " AND createdAt > (SELECT createdAt FROM comment WHERE commentId = :commentId)")
    /**
     * The strict comparison leaves the given comment unmarked. No parent filter applies, so
     * replies and top-level comments of the same referenceId are marked alike. If the id has no
     * row, both subqueries are NULL and nothing changes.
     */
    abstract fun markAllDeletedAfterCommentId(commentId: String)

    /**
     * Marks deleted the comments of the same reference created before the given one.
     */
    @Query("UPDATE comment SET isDeleted = 1 WHERE referenceId = (SELECT referenceId FROM comment WHERE commentId = :commentId)" +
            " AND createdAt < (SELECT createdAt FROM comment WHERE commentId = :commentId)")
    /**
     * The strict < leaves the given comment, and any comment created at the same instant,
     * unmarked.
     */
    abstract fun markAllDeletedBeforeCommentId(commentId: String)

    /**
     * Rewrites the row unchanged so that observers of the comment see it again.
     */
    @Query("UPDATE comment SET commentId = commentId WHERE commentId = :commentId")
    abstract fun updateComment(commentId: String)

    /**
     * Comments still syncing when the app stopped never reached the server: mark them failed.
     */
    fun initSyncStateOnStartup() {
        // The argument order is old state first, then new state; swapping them would turn every
        // failed comment into a syncing one.
        updateSyncState(AmityComment.State.SYNCING.stateName, AmityComment.State.FAILED.stateName)
    }

    /**
     * Applies across the whole table, not to one reference.
     */
    @Query("UPDATE comment SET syncState = :newSyncState WHERE syncState = :oldSyncState")
    abstract fun updateSyncState(oldSyncState: String, newSyncState: String)

    /**
     * Removes every cached comment, whatever its reference.
     */
    @Query("DELETE FROM comment")
    abstract override fun deleteAll()

    /**
     * Only LAST_CREATED gives newest first; every other option sorts oldest first.
     */
    private fun isNewestFirst(sortOption: AmityCommentSortOption) = sortOption == AmityCommentSortOption.LAST_CREATED

    private companion object {
        /**
         * Each query that appends ORDER must declare a parameter named newestFirst, because Room
         * checks every :name in the SQL against the method's parameters at compile time.
         */
        const val ORDER = " ORDER BY CASE WHEN :newestFirst = 1 THEN createdAt END DESC, createdAt ASC"
    }
}
