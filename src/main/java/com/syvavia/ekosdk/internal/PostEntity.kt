/*
 * Holds one social post as a Room row in the post table. It records who posted or shared it and
 * where it sits: target type and id, path, parent and child post ids, and feed type. It also keeps
 * the JSON payload, metadata, and counts of shares, reactions, comments and flags. equals and
 * hashCode use one field set without EkoObject, while internalToString appends those fields and
 * then passes the helper to the base class.
 */
package com.syvavia.ekosdk.internal

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.elvivik.socialcloud.sdk.social.feed.AmityFeedType
import com.syvavia.ekosdk.EkoObject
import com.syvavia.ekosdk.internal.api.dto.EkoMentioneesDto
import com.syvavia.ekosdk.internal.data.model.AmityReactionMap
import com.google.common.base.MoreObjects
import com.google.common.base.Objects
import com.google.gson.JsonObject
import org.amity.types.ObjectId
import org.joda.time.DateTime

@Entity(tableName = "post")
open class PostEntity : EkoObject() {
    @PrimaryKey
    var postId: String = ObjectId.get().toHexString()
    var path = ""
    var parentPostId: String? = null
    var postedUserId = ""
    var sharedUserId: String? = null
    var metadata: JsonObject? = null
    var sharedCount = 0
    var reactions: AmityReactionMap = AmityReactionMap()
    var reactionCount = 0
    var commentCount = 0
    var flagCount = 0
    var editedAt: DateTime? = null
    var isDeleted = false

    var targetType = ""
    var targetId = ""

    var data: JsonObject? = null
    var postDataType = ""

    var childPostIds: List<String> = emptyList()
    /**
     * Holds the feed type's API key string and defaults to PUBLISHED.
     */
    var feedType = AmityFeedType.PUBLISHED.apiKey

    var mentionees: List<EkoMentioneesDto> = listOf()

    override val id: String
        get() = this.postId

    override fun equals(other: Any?): Boolean {
        // The checks run in order. Null gives false and the same reference gives true. Another
        // PostEntity is compared field by field, and any other type gives false. Base-class
        // equality is never consulted.
        return when {
            other == null -> false
            other === this -> true
            // editedAt uses Kotlin ==, which is null-safe, so two null edit times match. The
            // mentionees check sits outside the parentheses but is joined by the same &&, so it
            // must still hold.
            other is PostEntity -> (Objects.equal(postId, other.postId) && Objects.equal(path, other.path) && Objects.equal(parentPostId, other.parentPostId) && Objects.equal(postedUserId, other.postedUserId) && Objects.equal(sharedUserId, other.sharedUserId) && Objects.equal(metadata, other.metadata) && Objects.equal(sharedCount, other.sharedCount) && Objects.equal(reactions, other.reactions) && Objects.equal(reactionCount, other.reactionCount) && Objects.equal(commentCount, other.commentCount) && Objects.equal(flagCount, other.flagCount) && editedAt == other.editedAt && Objects.equal(isDeleted, other.isDeleted) && Objects.equal(targetType, other.targetType) && Objects.equal(targetId, other.targetId) && Objects.equal(data, other.data) && Objects.equal(childPostIds, other.childPostIds) && Objects.equal(feedType, other.feedType)) && Objects.equal(mentionees, other.mentionees)
            else -> false
        }
    }

    override fun hashCode(): Int {
        // Uses exactly the fields equals compares and no base hash, so equal posts share a hash.
        return Objects.hashCode(postId, path, parentPostId, postedUserId, sharedUserId, metadata, sharedCount, reactions, reactionCount, commentCount, flagCount, editedAt, isDeleted, targetType, targetId, data, childPostIds, feedType, mentionees)
    }

    override fun internalToString(toStringHelper: MoreObjects.ToStringHelper?): String {
        // With a null helper nothing is added and the call falls through to the base
        // implementation.
        if (toStringHelper != null) {
            toStringHelper.add("postId", postId)
            toStringHelper.add("path", path)
            toStringHelper.add("parentPostId", parentPostId)
            toStringHelper.add("postedUserId", postedUserId)
            toStringHelper.add("sharedUserId", sharedUserId)
            toStringHelper.add("metadata", metadata)
            toStringHelper.add("sharedCount", sharedCount)
            toStringHelper.add("reactions", reactions)
            toStringHelper.add("reactionCount", reactionCount)
            toStringHelper.add("commentCount", commentCount)
            toStringHelper.add("flagCount", flagCount)
            toStringHelper.add("editedAt", editedAt)
            toStringHelper.add("isDeleted", isDeleted)
            toStringHelper.add("targetType", targetType)
            toStringHelper.add("targetId", targetId)
            toStringHelper.add("data", data)
            toStringHelper.add("childPostIds", childPostIds)
            toStringHelper.add("feedType", feedType)
            toStringHelper.add("mentionees", mentionees)
        }

        return super.internalToString(toStringHelper)
    }
}
