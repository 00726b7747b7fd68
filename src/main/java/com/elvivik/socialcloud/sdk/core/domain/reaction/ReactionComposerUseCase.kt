/*
 * Completes a reaction model with the user who made it before the reaction is handed out.
 */
package com.elvivik.socialcloud.sdk.core.domain.reaction

import com.elvivik.socialcloud.sdk.core.data.user.UserRepository
import com.elvivik.socialcloud.sdk.core.reaction.AmityReaction

/**
 * Attaches the cached user who reacted.
 */
internal class ReactionComposerUseCase {

    fun execute(reaction: AmityReaction): AmityReaction {
        // A blocking, cache-only read; an uncached user sets user to null and replaces any earlier
        // value.
        reaction.user = UserRepository().getUser(reaction.userId)
        return reaction
    }
}
