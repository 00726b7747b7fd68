/*
 * Returns a PagedList stream of reactions on one message by asking ReactionRepository for the
 * MESSAGE reference type; a null reactionName is forwarded as is.
 */
package com.syvavia.ekosdk.internal.usecase.message

import androidx.paging.PagedList
import com.elvivik.socialcloud.sdk.core.data.reaction.ReactionRepository
import com.elvivik.socialcloud.sdk.core.reaction.AmityReaction
import com.elvivik.socialcloud.sdk.core.reaction.ReactionReferenceType
import com.syvavia.ekosdk.EkoObjectRepository
import io.reactivex.rxjava3.core.Flowable

class MessageReactionListQueryUseCase : EkoObjectRepository() {

    fun execute(messageId: String, reactionName: String?): Flowable<PagedList<AmityReaction>> {
        return ReactionRepository().getReactionCollection(
            ReactionReferenceType.MESSAGE,
            messageId,
            reactionName
        )
    }

}
