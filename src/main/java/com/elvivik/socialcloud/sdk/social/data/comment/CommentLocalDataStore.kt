/*
 * Reads and writes cached comments through the user database's comment DAO and comment paging DAO,
 * and maps rows to AmityComment where callers want public models. Methods that return Completable
 * or Flowable hand the DAO work to the subscriber. getComment, getLatestComments, getLatestReplies
 * and hasInLocal block the caller instead: each runs its query on the RxJava io scheduler, stores
 * the result in a captured local variable and returns it after blockingAwait. notifyParentComment
 * and the markDeleted methods call the DAO directly on the caller's thread with no scheduler
 * switch.
 */
package com.elvivik.socialcloud.sdk.social.data.comment

import androidx.paging.PagingSource
import com.elvivik.socialcloud.sdk.social.comment.AmityComment
import com.elvivik.socialcloud.sdk.social.comment.AmityCommentSortOption
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.entity.CommentEntity
import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers

class CommentLocalDataStore() {
    fun saveComments(comments: List<CommentEntity>): Completable {
        // The save is deferred until subscription, which lets CommentQueryPersister chain it in
        // order with andThen.
        return Completable.fromAction {
            UserDatabase.get().commentDao().save(comments)
        }
    }

    fun getComment(commentId: String): CommentEntity? {
        var entity: CommentEntity? = null
        // The lambda runs on an io thread while blockingAwait parks the caller; when no row
        // matches, entity keeps its initial null and null is returned.
        Completable.fromCallable {
            UserDatabase.get().commentDao().getByIdNow(commentId)?.let {
                entity = it
            }
        }.subscribeOn(Schedulers.io()).blockingAwait()
        return entity
    }

    fun notifyParentComment(parentId: String) {
        UserDatabase.get().commentDao().updateComment(parentId)
    }

    fun getLatestComments(referenceType: String, referenceId: String): List<AmityComment> {
        var amityComments: List<AmityComment> = emptyList()
        Completable.fromCallable {
            UserDatabase.get().commentDao().getLatestComments(referenceType, referenceId).let {
                // An empty result skips the mapping and leaves the initial emptyList, so the
                // method never returns null.
                if (it.isNotEmpty()) {
                    // A new CommentModelMapper is created for each entity.
                    amityComments = it.map { entity -> CommentModelMapper().map(entity) }
                }
            }
        }.subscribeOn(Schedulers.io()).blockingAwait()
        return amityComments
    }

    fun getLatestReplies(
        referenceType: String,
        referenceId: String,
        parentId: String
    ): List<AmityComment> {
        var amityComments: List<AmityComment> = emptyList()
        Completable.fromCallable {
            // parentId goes first here, ahead of referenceType and referenceId, unlike this
            // method's own parameter order, and the sort is fixed to LAST_CREATED regardless of
            // the caller.
            UserDatabase.get().commentDao().getLatestReplies(
                parentId,
                referenceType,
                referenceId,
                AmityCommentSortOption.LAST_CREATED
            ).let {
                if (it.isNotEmpty()) {
                    amityComments = it.map { entity -> CommentModelMapper().map(entity) }
                }
            }
        }.subscribeOn(Schedulers.io()).blockingAwait()
        return amityComments
    }

    fun observeComment(commentId: String): Flowable<CommentEntity> {
        return UserDatabase.get().commentDao().getById(commentId)
    }

    fun markDeletedAfterCommentId(commentId: String) {
        UserDatabase.get().commentDao().markAllDeletedAfterCommentId(commentId)
    }

    fun markDeletedBeforeCommentId(commentId: String) {
        UserDatabase.get().commentDao().markAllDeletedBeforeCommentId(commentId)
    }

    fun hardDelete(commentId: String): Completable {
        return UserDatabase.get().commentDao().deleteById(commentId)
    }

    fun softDelete(commentId: String): Completable {
        return UserDatabase.get().commentDao().softDeleteById(commentId)
    }

    fun hasInLocal(commentId: String): Boolean {
        var isExisted = false
        Completable.fromCallable {
            // Existence is the same getByIdNow lookup that getComment uses, reduced to a non-null
            // check.
            if (UserDatabase.get().commentDao().getByIdNow(commentId) != null) {
                isExisted = true
            }
        }.subscribeOn(Schedulers.io()).blockingAwait()
        return isExisted
    }

    fun deleteByReferenceId(referenceId: String): Completable {
        return UserDatabase.get().commentDao().deleteByReferenceId(referenceId)
    }

    fun getCommentPagingSource(
        referenceId: String,
        referenceType: String,
        isFilterByParentId: Boolean,
        parentId: String?,
        isDeleted: Boolean?,
        sortOption: AmityCommentSortOption
    ): PagingSource<Int, CommentEntity> {
        // referenceId comes before referenceType for the paging DAO, the reverse of the order
        // getLatestComment passes to the comment DAO.
        return UserDatabase.get().commentPagingDao().getCommentPagingSource(
            referenceId,
            referenceType,
            isFilterByParentId,
            parentId,
            isDeleted,
            sortOption
        )
    }

    fun getLatestComment(
        referenceId: String,
        referenceType: String,
        parentId: String?,
        isDeleted: Boolean?,
        dynamicQueryStreamKeyCreator: DynamicQueryStreamKeyCreator,
        nonce: Int
    ): Flowable<CommentEntity> {
        // Only the key creator's hashCode reaches the DAO, passed next to nonce, and referenceType
        // comes before referenceId here.
        return UserDatabase.get().commentDao().getLatestComment(
            referenceType,
            referenceId,
            parentId,
            isDeleted,
            dynamicQueryStreamKeyCreator.hashCode(),
            nonce
        )
    }
}
