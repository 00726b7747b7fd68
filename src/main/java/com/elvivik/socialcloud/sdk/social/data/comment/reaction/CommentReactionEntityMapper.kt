/*
 * Gathers the current user's reactions from a list of comment DTOs into one flat list of reaction
 * entities, each built by ReactionRepository with the COMMENT reference type and its comment's id.
 * The output follows comment order, then the order of each comment's myReactions.
 */
package com.elvivik.socialcloud.sdk.social.data.comment.reaction

import com.elvivik.socialcloud.sdk.common.EntityMapper
import com.elvivik.socialcloud.sdk.core.data.reaction.ReactionRepository
import com.elvivik.socialcloud.sdk.core.reaction.ReactionReferenceType
import com.syvavia.ekosdk.internal.api.dto.EkoCommentDto
import com.syvavia.ekosdk.internal.data.model.EkoReactionEntity

internal class CommentReactionEntityMapper :
    EntityMapper<EkoCommentDto, EkoReactionEntity>() {

    override fun map(list: List<EkoCommentDto>): List<EkoReactionEntity> {
        val myReactionEntities = mutableListOf<EkoReactionEntity>()

        val comments = list
        for (eachComment in comments) {
            // A null myReactions adds nothing for that comment, while a null element inside it
            // throws through the !! operator.
            val commentReactions = eachComment.myReactions?.map {
                ReactionRepository().createMyReaction(
                    ReactionReferenceType.COMMENT,
                    eachComment.commentId,
                    it!!
                )
            }
            if (commentReactions != null) {
                myReactionEntities.addAll(commentReactions)
            }
        }
        return myReactionEntities
    }
}
