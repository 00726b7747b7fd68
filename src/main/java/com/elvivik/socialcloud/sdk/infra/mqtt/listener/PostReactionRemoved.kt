/*
 * Handles "post.removeReaction", tagging the reactor as a removal before shared post persistence.
 */
package com.elvivik.socialcloud.sdk.infra.mqtt.listener

import com.syvavia.ekosdk.internal.api.dto.EkoPostQueryDto

internal class PostReactionRemoved : PostEventListener() {

    override fun processEvent(dto: EkoPostQueryDto) {
        // Must run before super persists; it is skipped when there is no reactor.
        dto.reactor?.eventName = "remove"
        super.processEvent(dto)
    }

    override val eventName: String
        get() = "post.removeReaction"
}
