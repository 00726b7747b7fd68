/*
 * Builds paged comment sources from the local database. The public method asks a DAO query for
 * rows, then maps each loaded row to the public comment model through the composer function.
 * Whether the query filters by parent is chosen in a single place, and the private helper between
 * the two only forwards its arguments unchanged.
 */
package com.syvavia.ekosdk.internal.repository.comment.helper

import androidx.paging.DataSource

import com.elvivik.socialcloud.sdk.social.comment.AmityComment
import com.elvivik.socialcloud.sdk.social.comment.AmityCommentSortOption
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.entity.CommentEntity

class EkoCommentFactory {
    /**
     * The paging library's map applies the composer function to each item a created data source
     * loads, so rows are converted page by page rather than all at once.
     */
    fun getFactory(
            referenceId: String,
            referenceType: String,
            isFilterByParentId: Boolean,
            parentId: String?,
            isDeleted: Boolean?,
            sortOption: AmityCommentSortOption
    )
            : DataSource.Factory<Int, AmityComment> {
        return getFactoryEntity(
                referenceId,
                referenceType,
                isFilterByParentId,
                parentId,
                isDeleted,
                sortOption
        ).map(CommentComposerFunction())
    }

    private fun getFactoryEntity(
            referenceId: String,
            referenceType: String,
            isFilterByParentId: Boolean,
            parentId: String?,
            isDeleted: Boolean?,
            sortOption: AmityCommentSortOption
    ): DataSource.Factory<Int, CommentEntity> {
        return getCommentsFactory(referenceId, referenceType, isFilterByParentId, parentId,
                isDeleted, sortOption)
    }

    private fun getCommentsFactory(
            referenceId: String,
            referenceType: String,
            isFilterByParentId: Boolean,
            parentId: String?,
            isDeleted: Boolean?,
            sortOption: AmityCommentSortOption
    ): DataSource.Factory<Int, CommentEntity> {
        // The DAO is fetched from the database singleton on every call, so the factory keeps no
        // reference to it between calls.
        val commentDao = UserDatabase.get().commentDao()

        // When isFilterByParentId is false, parentId is ignored and every comment for the
        // reference is queried, whatever its parent.
        return if (isFilterByParentId) {
            commentDao.getAllByParentId(
                    referenceType,
                    referenceId,
                    parentId,
                    isDeleted,
                    sortOption
            )
        } else {
            // Both DAO methods take referenceType before referenceId, which is the reverse of this
            // method's parameter order.
            commentDao.getAll(
                    referenceType,
                    referenceId,
                    isDeleted,
                    sortOption
            )
        }
    }

}
