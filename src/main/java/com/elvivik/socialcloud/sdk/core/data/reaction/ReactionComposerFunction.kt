/*
 * Maps reaction entities to AmityReaction for PagedList mapping. Each entity passes through
 * ReactionModelMapper and then ReactionComposerUseCase, and both are created new on every call.
 */
package com.elvivik.socialcloud.sdk.core.data.reaction

import androidx.arch.core.util.Function
import com.elvivik.socialcloud.sdk.core.domain.reaction.ReactionComposerUseCase
import com.elvivik.socialcloud.sdk.core.reaction.AmityReaction
import com.syvavia.ekosdk.internal.data.model.EkoReactionEntity

@Deprecated(message = "To be removed along with PagedList")
internal class ReactionComposerFunction : Function<EkoReactionEntity, AmityReaction> {

    override fun apply(input: EkoReactionEntity): AmityReaction {
        val reaction = ReactionModelMapper().map(input)
        return ReactionComposerUseCase().execute(reaction)
    }
}
