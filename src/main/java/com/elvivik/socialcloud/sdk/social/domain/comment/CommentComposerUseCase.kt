/*
 * Fills in a comment in place with its author, the current user's reactions and, when it has
 * children, its latest replies, then returns the same instance.
 */
package com.elvivik.socialcloud.sdk.social.domain.comment

import com.elvivik.socialcloud.sdk.core.data.reaction.ReactionRepository
import com.elvivik.socialcloud.sdk.core.data.user.UserRepository
import com.elvivik.socialcloud.sdk.core.reaction.ReactionReferenceType
import com.elvivik.socialcloud.sdk.social.comment.AmityComment
import com.elvivik.socialcloud.sdk.social.data.comment.CommentRepository

/**
 * Attaches the cached author, the current user's reactions and the latest replies of a comment.
 */
class CommentComposerUseCase {

    fun execute(comment: AmityComment): AmityComment {
        comment.user = UserRepository().getUser(comment.getUserId())
        comment.myReactions = ReactionRepository().getMyReactions(ReactionReferenceType.COMMENT, comment.getCommentId())
        // Replies are looked up only when getChildrenNumber() is positive; with zero children,
        // latestReplies keeps whatever value it already had.
        if (comment.getChildrenNumber() > 0) {
            comment.latestReplies = CommentRepository()
                .getLatestReplies(comment.referenceType, comment.referenceId, comment.getCommentId())
        }
        return comment
    }
}
