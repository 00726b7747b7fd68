/*
 * Server shape of a comment. Non-null fields keep their defaults when the response omits them.
 */
package com.syvavia.ekosdk.internal.api.dto

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import com.syvavia.ekosdk.internal.data.model.AmityReactionMap
import org.joda.time.DateTime

/**
 * A comment as the server describes it. myReactions are the current user's reaction names.
 */
class EkoCommentDto : EkoObjectDto() {
    var commentId: String = ""
    var path: String = ""
    var referenceType: String = ""
    var referenceId: String = ""
    var userId: String = ""
    var parentId: String? = null
    var rootId: String? = null
    var dataType: String = ""
    var data: JsonObject? = null
    /**
     * The JSON key is metadata, while the property is spelled metaData.
     */
    @SerializedName("metadata")
    var metaData: JsonObject? = null
    var childrenNumber: Int = 0
    var flagCount: Int = 0
    var reactions: AmityReactionMap = AmityReactionMap()
    var reactionCount: Int = 0
    /**
     * Read from the JSON key isDeleted.
     */
    @SerializedName("isDeleted")
    var deleted: Boolean = false
    /**
     * With no editedAt in the response, this holds the time the instance was created, not a server
     * time.
     */
    var editedAt: DateTime = DateTime.now()
    var segmentNumber: Int = 0
    var mentionees: List<EkoMentioneesDto>? = null
    var myReactions: List<String?>? = null
    var flag: Boolean? = null
}
