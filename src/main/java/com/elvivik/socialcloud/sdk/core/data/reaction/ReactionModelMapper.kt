/*
 * Converts a stored reaction entity into the public AmityReaction by copying its fields across one
 * to one.
 */
package com.elvivik.socialcloud.sdk.core.data.reaction

import com.elvivik.socialcloud.sdk.common.ModelMapper
import com.elvivik.socialcloud.sdk.core.reaction.AmityReaction
import com.syvavia.ekosdk.internal.data.model.EkoReactionEntity

class ReactionModelMapper : ModelMapper<EkoReactionEntity, AmityReaction>() {

    override fun map(entity: EkoReactionEntity): AmityReaction {
        // A null display name becomes an empty string; every other field passes through as stored.
        return AmityReaction(
            entity.reactionId,
            entity.referenceType,
            entity.referenceId,
            entity.reactionName,
            entity.userId,
            entity.userDisplayName ?: "",
            entity.createdAt
        )
    }
}
