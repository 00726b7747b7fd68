/*
 * Persists a comment list response as one sequential Completable. The order is files, users and
 * user flags first, then child comments with their flags and reactions, then the top-level
 * comments the same way. andThen subscribes each step only after the previous one completes, and
 * an error ends the chain before any later step. Every argument expression, including each mapper
 * call, runs when persist is called, while each write runs only when its step is subscribed.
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
import com.elvivik.socialcloud.sdk.social.data.comment.reaction.CommentReactionEntityMapper
import com.syvavia.ekosdk.internal.api.dto.EkoCommentAndUserListDto
import io.reactivex.rxjava3.core.Completable

class CommentQueryPersister() : QueryPersister<EkoCommentAndUserListDto>() {

    override fun persist(dto: EkoCommentAndUserListDto): Completable {
        // Files, users and user flags are written before any comment row, so they are already
        // stored by the time either comment list is saved.
        return FileLocalDataStore().saveFiles(FileEntityMapper().map(dto.files))
            .andThen(UserLocalDataStore().saveUsers(UserEntityMapper().map(dto.users)))
            .andThen(UserFlagLocalDataStore().saveFlags(UserFlagEntityMapper().map(dto.users)))
            .andThen(CommentLocalDataStore().saveComments(CommentEntityMapper().map(dto.commentChildren)))
            .andThen(CommentFlagLocalDataStore().saveFlags(CommentFlagEntityMapper().map(dto.commentChildren)))
            .andThen(
                ReactionLocalDataStore().saveReactionsAndDeletePrevious(
                    ReactionReferenceType.COMMENT,
                    dto.commentChildren.map { it.commentId },
                    CommentReactionEntityMapper().map(dto.commentChildren)
                )
            )
            .andThen(CommentLocalDataStore().saveComments(CommentEntityMapper().map(dto.comments)))
            .andThen(CommentFlagLocalDataStore().saveFlags(CommentFlagEntityMapper().map(dto.comments)))
            .andThen(
                ReactionLocalDataStore().saveReactionsAndDeletePrevious(
                    ReactionReferenceType.COMMENT,
                    dto.comments.map { it.commentId },
                    CommentReactionEntityMapper().map(dto.comments)
                )
            )
    }
}
