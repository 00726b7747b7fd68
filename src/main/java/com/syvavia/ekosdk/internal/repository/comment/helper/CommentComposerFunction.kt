/*
 * Turns a stored comment row into the public comment model, so that a paged data source can map
 * its items.
 */
package com.syvavia.ekosdk.internal.repository.comment.helper

import androidx.arch.core.util.Function

import com.elvivik.socialcloud.sdk.social.comment.AmityComment
import com.elvivik.socialcloud.sdk.social.data.comment.CommentModelMapper
import com.elvivik.socialcloud.sdk.social.domain.comment.CommentComposerUseCase
import com.syvavia.ekosdk.internal.entity.CommentEntity

@Deprecated(message = "To be removed along with PagedList")
class CommentComposerFunction : Function<CommentEntity, AmityComment> {

    /**
     * Each call first maps the entity to a domain model, then runs the composer use case on it,
     * using new mapper and use-case instances every time.
     */
    override fun apply(input: CommentEntity): AmityComment =
            CommentComposerUseCase().execute(
                    CommentModelMapper().map(input)
            )
}
