/*
 * Converts a stored CommentEntity into the public AmityComment by passing its fields positionally.
 * The eleventh and thirteenth arguments are always empty lists, and the argument after the
 * mentionees is always null, so the result carries none of that data from the row. Mentionees go
 * through LegacyMentioneeModelMapper, and path is the only argument passed by name.
 */
package com.elvivik.socialcloud.sdk.social.data.comment

import com.elvivik.socialcloud.sdk.common.ModelMapper
import com.elvivik.socialcloud.sdk.core.data.mention.LegacyMentioneeModelMapper
import com.elvivik.socialcloud.sdk.social.comment.AmityComment
import com.syvavia.ekosdk.internal.entity.CommentEntity

class CommentModelMapper : ModelMapper<CommentEntity, AmityComment>() {
    override fun map(entity: CommentEntity): AmityComment {
        return AmityComment(
            entity.commentId,
            entity.referenceType,
            entity.referenceId,
            entity.userId,
            entity.parentId,
            entity.rootId,
            entity.dataType,
            entity.getRawData(),
            entity.metadata,
            entity.childrenNumber,
            emptyList(),
            entity.flagCount,
            emptyList(),
            entity.reactionCount,
            entity.reactions,
            entity.isDeleted,
            entity.editedAt,
            entity.createdAt,
            entity.updatedAt,
            entity.syncState,
            LegacyMentioneeModelMapper().map(entity.mentionees),
            null,
            path = entity.path
        )
    }
}
