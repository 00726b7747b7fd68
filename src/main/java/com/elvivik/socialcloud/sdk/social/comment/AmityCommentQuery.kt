/*
 * Builds an immutable set of comment filters and hands it to CommentRepository, which returns a
 * stream of pages. Builder collects the filters with defaults (post reference, newest first, no
 * parent filter, deleted state unset). build() copies them into the query, and query() or
 * getPagingData() pass all six values unchanged to a fresh CommentRepository on each call.
 */
package com.elvivik.socialcloud.sdk.social.comment

import androidx.paging.PagedList
import androidx.paging.PagingData
import com.elvivik.socialcloud.sdk.social.data.comment.CommentRepository
import com.syvavia.core.utils.toV2
import io.reactivex.Flowable

/**
 * The comments on a post, either all of them or those under one parent comment.
 */
class AmityCommentQuery private constructor(
    private val referenceId: String,
    private val referenceType: String,
    private val isFilterByParentId: Boolean,
    private val parentId: String?,
    private val isDeleted: Boolean?,
    private val sortOption: AmityCommentSortOption
) {
    @Deprecated("Use getPagingData() instead")
    fun query(): Flowable<PagedList<AmityComment>> =
        CommentRepository().getCommentCollection(referenceId, referenceType, isFilterByParentId, parentId, isDeleted, sortOption)

    /**
     * The repository's result goes through toV2, so the caller gets the io.reactivex Flowable
     * declared here.
     */
    fun getPagingData(): Flowable<PagingData<AmityComment>> =
        CommentRepository().getCommentPagingData(referenceId, referenceType, isFilterByParentId, parentId, isDeleted, sortOption).toV2()

    class Builder internal constructor() {
        // Stays empty until post() is called; build() does not check it.
        private var referenceId: String = ""
        private var referenceType: String = AmityComment.Reference.POST_TYPE
        private var isFilterByParentId = false
        private var parentId: String? = null
        private var isDeleted: Boolean? = null
        private var sortOption = AmityCommentSortOption.LAST_CREATED

        fun post(postId: String): Builder = apply {
            this.referenceId = postId
            this.referenceType = AmityComment.Reference.POST_TYPE
        }

        /**
         * Only the replies to the given comment (null: only top-level comments).
         */
        fun parentId(parentId: String?): Builder = apply {
            this.parentId = parentId
            // Once set, the flag stays true, and no builder call turns the parent filter back off.
            this.isFilterByParentId = true
        }

        // true stores null, the same value a fresh builder has, meaning no deletion filter; false
        // stores false, which leaves deleted comments out.
        fun includeDeleted(includeDeleted: Boolean): Builder = apply { this.isDeleted = if (includeDeleted) null else false }

        fun sortBy(sortOption: AmityCommentSortOption): Builder = apply { this.sortOption = sortOption }

        fun build(): AmityCommentQuery =
            AmityCommentQuery(referenceId, referenceType, isFilterByParentId, parentId, isDeleted, sortOption)
    }
}
