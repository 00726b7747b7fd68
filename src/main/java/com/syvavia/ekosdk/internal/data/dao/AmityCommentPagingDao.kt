/*
 * Builds a Room paging source of comments for one reference, ordered by creation time, through the
 * shared query-stream SQL generator.
 */
package com.syvavia.ekosdk.internal.data.dao

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.RawQuery
import androidx.sqlite.db.SimpleSQLiteQuery

import co.amity.rxremotemediator.AmityPagingDao.Order
import com.elvivik.socialcloud.sdk.social.comment.AmityCommentSortOption
import com.syvavia.ekosdk.internal.entity.CommentEntity
import com.syvavia.ekosdk.internal.keycreator.CommentKeyCreator
import com.syvavia.ekosdk.internal.paging.DynamicQueryStreamPagingDao

@Dao
interface AmityCommentPagingDao : DynamicQueryStreamPagingDao<CommentEntity> {

    /**
     * Listing the comment entity lets Room invalidate the returned paging source when comment rows
     * change.
     */
    @RawQuery(observedEntities = [CommentEntity::class])
    override fun queryPagingData(sqlQuery: SimpleSQLiteQuery): PagingSource<Int, CommentEntity>

    fun getCommentPagingSource(
        referenceId: String,
        referenceType: String,
        isFilterByParentId: Boolean,
        parentId: String?,
        isDeleted: Boolean?,
        sortOption: AmityCommentSortOption
    ): PagingSource<Int, CommentEntity> {
        // Only LAST_CREATED sorts newest first; every other sort option gives ascending createdAt
        // order.
        val order = if (AmityCommentSortOption.LAST_CREATED == sortOption) {
            Order.DESC
        } else {
            Order.ASC
        }

        // The filtering comes from the key creator, built from the reference, parent id, deletion
        // flag and sort option; no extra parameter map is passed.
        return queryPagingData(
            generateQueryStreamSQL(
                "comment",
                "commentId",
                emptyMap(),
                CommentKeyCreator(
                    referenceId,
                    referenceType,
                    parentId,
                    isDeleted,
                    sortOption,
                ),
                110,
                order,
                "createdAt"
            )
        )
    }
}
