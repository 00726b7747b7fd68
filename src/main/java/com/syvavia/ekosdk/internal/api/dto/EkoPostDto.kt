package com.syvavia.ekosdk.internal.api.dto

import com.elvivik.socialcloud.sdk.social.feed.AmityFeedType
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import com.syvavia.ekosdk.internal.data.model.AmityReactionMap
import org.joda.time.DateTime

/**
 * A post as the server describes it. children are the ids of its child posts; feedType is filled
 * from the response's feeds before the post is saved.
 */
class EkoPostDto : EkoObjectDto() {
    var postId: String = ""
    var path: String = ""
    var targetType: String = ""
    var targetId: String = ""
    var parentPostId: String? = null
    var postedUserId: String = ""
    var sharedUserId: String? = null
    var dataType: String = ""
    var data: JsonObject? = null
    var metadata: JsonObject? = null
    var sharedCount: Int = 0
    var reactions: AmityReactionMap? = null
    var reactionCount: Int = 0
    var flagCount: Int = 0
    var commentsCount: Int = 0
    var children: List<String> = emptyList()
    @SerializedName("isDeleted")
    var deleted: Boolean = false
    var feedId: String? = null
    var feedType: String = AmityFeedType.PUBLISHED.apiKey
    var editedAt: DateTime? = null
    var mentionees: List<EkoMentioneesDto>? = null
    var myReactions: List<String>? = null
    var flag: Boolean? = null
}
