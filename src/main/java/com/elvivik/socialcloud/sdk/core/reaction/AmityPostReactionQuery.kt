/*
 * Reaction queries for one post: the Builder holds the post id and an optional reaction name, and
 * build() freezes them into a query. Each query method opens a new ReactionRepository stream with
 * reference type POST and converts it with toV2 to an io.reactivex Flowable.
 */
package com.elvivik.socialcloud.sdk.core.reaction

import androidx.paging.PagedList
import androidx.paging.PagingData
import com.elvivik.socialcloud.sdk.core.data.reaction.ReactionRepository
import com.syvavia.core.utils.toV2
import io.reactivex.Flowable

/**
 * The reactions on a post, optionally only those with one name.
 */
class AmityPostReactionQuery private constructor(
    private val postId: String,
    private val reactionName: String?
) {
    /**
     * Takes the same reference type, id and name as getPagingData, but yields PagedList pages.
     */
    @Deprecated("Use getPagingData() instead")
    fun query(): Flowable<PagedList<AmityReaction>> =
        ReactionRepository().getReactionCollection(ReactionReferenceType.POST, postId, reactionName).toV2()

    fun getPagingData(): Flowable<PagingData<AmityReaction>> =
        ReactionRepository().getReactionPagingData(ReactionReferenceType.POST, postId, reactionName).toV2()

    class Builder internal constructor(private val postId: String) {
        // Stays null unless reactionName is called, so the query is not narrowed to one name; a
        // later call replaces an earlier one.
        private var reactionName: String? = null

        fun reactionName(reactionName: String): Builder = apply { this.reactionName = reactionName }

        fun build(): AmityPostReactionQuery = AmityPostReactionQuery(postId, reactionName)
    }
}
