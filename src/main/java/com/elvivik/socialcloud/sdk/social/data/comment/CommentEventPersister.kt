/*
 * Writes a comment event payload into local storage as one sequential Completable. It saves files,
 * users and user flags first, then child comments and their flags, then the top-level comments and
 * their flags. A reaction add or remove, taken from the payload's reactor, is chained last.
 */
package com.elvivik.socialcloud.sdk.social.data.comment

import com.elvivik.socialcloud.sdk.common.QueryPersister
import com.elvivik.socialcloud.sdk.core.data.file.FileEntityMapper
import com.elvivik.socialcloud.sdk.core.data.file.FileLocalDataStore
import com.elvivik.socialcloud.sdk.core.data.reaction.ReactionLocalDataStore
import com.elvivik.socialcloud.sdk.core.data.user.UserEntityMapper
import com.elvivik.socialcloud.sdk.core.data.user.UserLocalDataStore
import com.elvivik.socialcloud.sdk.core.data.user.flag.UserFlagEntityMapper
import com.elvivik.socialcloud.sdk.core.data.user.flag.UserFlagLocalDataStore
import com.elvivik.socialcloud.sdk.core.reaction.ReactionReferenceType
import com.elvivik.socialcloud.sdk.social.data.comment.flag.CommentFlagEntityMapper
import com.elvivik.socialcloud.sdk.social.data.comment.flag.CommentFlagLocalDataStore
import com.syvavia.ekosdk.internal.api.dto.EkoCommentAndUserListDto
import io.reactivex.rxjava3.core.Completable

internal class CommentEventPersister : QueryPersister<EkoCommentAndUserListDto>() {

    override fun persist(dto: EkoCommentAndUserListDto): Completable {
        // Only the first comment's id is used; without comments the id is empty and the reaction
        // step is skipped.
        val commentId = dto.comments?.firstOrNull()?.commentId ?: ""
        val reactorEvent = dto.reactor
        // Looks up the reacting user among the payload users only to get a display name; if no
        // user matches, "unidentified" is stored.
        val reactor = dto.users.firstOrNull { it.userId == dto.reactor?.userId }

        val reactorEventPersist = if (commentId.isNotEmpty() && reactorEvent != null) {
            // Only the event names "add" and "remove" change reactions; any other name completes
            // without writing.
            when (reactorEvent.eventName) {
                "add" -> reactorEvent.run {
                    ReactionLocalDataStore().addReaction(
                        reactionId,
                        ReactionReferenceType.COMMENT,
                        commentId,
                        reactionName,
                        userId,
                        reactor?.displayName ?: "unidentified",
                        createdAt,
                        updatedAt
                    )
                }
                "remove" -> reactorEvent.run { ReactionLocalDataStore().removeReaction(ReactionReferenceType.COMMENT, commentId, reactionName, userId) }
                else -> Completable.complete()
            }
        } else {
            Completable.complete()
        }

        // Each andThen step starts only after the previous one completes, and an error stops the
        // chain. For example, a failed user save means no comments or reactions are written.
        return FileLocalDataStore().saveFiles(FileEntityMapper().map(dto.files))
            .andThen(UserLocalDataStore().saveUsers(UserEntityMapper().map(dto.users)))
            .andThen(UserFlagLocalDataStore().saveFlags(UserFlagEntityMapper().map(dto.users)))

            .andThen(CommentLocalDataStore().saveComments(CommentEntityMapper().map(dto.commentChildren)))
            .andThen(CommentFlagLocalDataStore().saveFlags(CommentFlagEntityMapper().map(dto.commentChildren)))

            .andThen(CommentLocalDataStore().saveComments(CommentEntityMapper().map(dto.comments)))
            .andThen(CommentFlagLocalDataStore().saveFlags(CommentFlagEntityMapper().map(dto.comments)))
            .andThen(reactorEventPersist)
    }
}
