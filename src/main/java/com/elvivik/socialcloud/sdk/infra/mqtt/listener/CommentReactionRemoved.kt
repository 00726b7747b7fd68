/*
 * Handles "comment.removeReaction" by tagging the reactor as a removal, then persisting through
 * the shared comment path.
 */
package com.elvivik.socialcloud.sdk.infra.mqtt.listener

import com.syvavia.ekosdk.internal.api.dto.EkoCommentAndUserListDto

internal class CommentReactionRemoved : CommentEventListener() {

    override fun processEvent(dto: EkoCommentAndUserListDto) {
        // Set before super persists, so the stored reaction change reads as a removal; a missing
        // reactor is skipped.
        dto.reactor?.eventName = "remove"
        super.processEvent(dto)
    }

    override val eventName: String
        get() = "comment.removeReaction"
}
