/*
 * Handles "comment.addReaction" by tagging the reactor as an addition, then persisting through the
 * shared comment path.
 */
package com.elvivik.socialcloud.sdk.infra.mqtt.listener

import com.syvavia.ekosdk.internal.api.dto.EkoCommentAndUserListDto

internal class CommentReactionAdded : CommentEventListener() {

    override fun processEvent(dto: EkoCommentAndUserListDto) {
        // The tag must be set before super persists; a missing reactor is skipped silently.
        dto.reactor?.eventName = "add"
        super.processEvent(dto)
    }

    override val eventName: String
        get() = "comment.addReaction"
}
