/*
 * Handles "post.addReaction", tagging the reactor as an addition before shared post persistence.
 */
package com.elvivik.socialcloud.sdk.infra.mqtt.listener

import com.syvavia.ekosdk.internal.api.dto.EkoPostQueryDto

internal class PostReactionAdded : PostEventListener() {

    override fun processEvent(dto: EkoPostQueryDto) {
        // Must run before super persists; it is skipped when there is no reactor.
        dto.reactor?.eventName = "add"
        super.processEvent(dto)
    }

    override val eventName: String
        get() = "post.addReaction"
}
