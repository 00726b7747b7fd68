/*
 * Server shape of a message. Non-null fields keep their defaults when the response omits them, and
 * nullable ones stay null.
 */
package com.syvavia.ekosdk.internal.api.dto

import com.elvivik.socialcloud.sdk.core.AmityTags
import com.google.gson.JsonObject
import com.syvavia.ekosdk.internal.data.model.AmityReactionMap
import org.joda.time.DateTime

/**
 * A message as the server describes it. latestReaction is set on reaction events.
 */
class EkoMessageDto : EkoObjectDto() {
    var messageId: String = ""
    var channelId: String = ""
    var userId: String = ""
    var parentId: String? = null
    var fileId: String? = null
    var type: String = ""
    var channelSegment: Int = 0
    var childrenNumber: Int = 0
    var data: JsonObject? = null
    var isDeleted: Boolean = false
    var readByCount: Int = 0
    var flagCount: Int = 0
    /**
     * Defaults to a fresh AmityTags rather than null.
     */
    var tags: AmityTags = AmityTags()
    var reactionCount: Int = 0
    /**
     * reactions stays null when the response omits it, whereas reactionCount then reads 0.
     */
    var reactions: AmityReactionMap? = null
    var editedAt: DateTime? = null
    var metadata: JsonObject? = null
    var mentionees: List<EkoMentioneesDto>? = null
    var flag: Boolean? = null
    /**
     * Unlike EkoCommentDto.myReactions, the list's elements here are non-null strings.
     */
    var myReactions: List<String>? = null
    var latestReaction: EkoReactorDto? = null
}
