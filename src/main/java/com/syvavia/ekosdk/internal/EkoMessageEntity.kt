/*
 * Holds one chat message as a Room row in the message table: ids, counters, reactions, tags, the
 * JSON payload and a sync state, with enum values kept as plain strings. setState stores a state's
 * name and getDataType parses the stored type key back into a DataType. equals, hashCode and
 * internalToString cover the same nineteen fields, and each also involves the EkoObject base, so a
 * new field must go into all three to keep them consistent.
 */
package com.syvavia.ekosdk.internal

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.elvivik.socialcloud.sdk.chat.message.AmityMessage
import com.elvivik.socialcloud.sdk.core.AmityTags
import com.syvavia.ekosdk.EkoObject
import com.syvavia.ekosdk.TaggedEkoObject
import com.syvavia.ekosdk.internal.api.dto.EkoMentioneesDto
import com.syvavia.ekosdk.internal.data.model.AmityReactionMap
import com.google.common.base.MoreObjects
import com.google.common.base.Objects
import com.google.gson.JsonObject
import org.amity.types.ObjectId
import org.joda.time.DateTime

@Entity(tableName = "message")
open class EkoMessageEntity : EkoObject(), TaggedEkoObject {

    @PrimaryKey
    var messageId: String = ObjectId.get().toHexString()
    var channelId = ""
    var userId = ""
    var parentId: String? = null
    var fileId: String? = null
    // Keeps the highest segment seen so far.
    var channelSegment: Int = 0
        set(value) {
            // The field can never be lowered: with 5 stored, assigning 3 leaves 5 and assigning 8
            // gives 8. A new instance starts at 0, so a negative value is never kept.
            field = Math.max(field, value)
        }
    var childrenNumber: Int = 0
    var editedAt: DateTime? = null
    var isDeleted = false
    var readByCount: Int = 0
    var flagCount: Int = 0
    override var tags: AmityTags = AmityTags()
    var reactions: AmityReactionMap = AmityReactionMap()
    var reactionCount: Int = 0
    var data: JsonObject? = null
    var type: String = AmityMessage.DataType.CUSTOM.apiKey
    /**
     * Holds a state's name string and defaults to SYNCED; setState is the typed way to change it.
     */
    var syncState: String = AmityMessage.State.SYNCED.stateName

    var metadata: JsonObject? = null
    var mentionees: List<EkoMentioneesDto> = listOf()

    override val id: String get() = messageId

    fun setState(state: AmityMessage.State) {
        syncState = state.stateName
    }

    fun getDataType(): AmityMessage.DataType {
        return AmityMessage.DataType.enumOf(type)
    }

    // Adds the message id to the raw payload before handing it out.
    fun getRawData(): JsonObject? {
        // This writes into the stored data object itself, so after the first call the entity's own
        // payload carries the messageId key, replacing any earlier value under it, and equals and
        // hashCode see that key too. With data null nothing is added and null is returned.
        data?.addProperty("messageId", messageId)
        return data
    }

    override fun equals(other: Any?): Boolean {
        // super.equals is evaluated first, and a false result ends the check. The rest use
        // Objects.equal, so nullable fields such as parentId or editedAt match when both are null.
        return if (super.equals(other)) {
            Objects.equal(messageId, (other as EkoMessageEntity).messageId) &&
                    Objects.equal(channelId, other.channelId) &&
                    Objects.equal(userId, other.userId) &&
                    Objects.equal(parentId, other.parentId) &&
                    Objects.equal(fileId, other.fileId) &&
                    Objects.equal(this.channelSegment, other.channelSegment) &&
                    Objects.equal(this.childrenNumber, other.childrenNumber) &&
                    Objects.equal(editedAt, other.editedAt) &&
                    Objects.equal(isDeleted, other.isDeleted) &&
                    Objects.equal(readByCount, other.readByCount) &&
                    Objects.equal(flagCount, other.flagCount) &&
                    Objects.equal(tags, other.tags) &&
                    Objects.equal(reactions, other.reactions) &&
                    Objects.equal(reactionCount, other.reactionCount) &&
                    Objects.equal(type, other.type) &&
                    Objects.equal(data, other.data) &&
                    Objects.equal(syncState, other.syncState) &&
                    Objects.equal(metadata, other.metadata) &&
                    Objects.equal(mentionees, other.mentionees)
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        // Combines the base hash with the same fields equals compares, so entities that are equal
        // also share a hash.
        return Objects.hashCode(super.hashCode(), messageId, channelId, userId, parentId, fileId, channelSegment, childrenNumber, editedAt, isDeleted, readByCount, flagCount, tags, reactions, reactionCount, syncState, type, data, metadata, mentionees)
    }

    override fun internalToString(toStringHelper: MoreObjects.ToStringHelper?): String {
        // With a null helper no fields are added and the call goes straight to the base
        // implementation.
        if (toStringHelper != null) toStringHelper
            .add("messageId", messageId)
            .add("channelId", channelId)
            .add("userId", userId)
            .add("parentId", parentId)
            .add("fileId", fileId)
            .add("channelSegment", channelSegment)
            .add("childrenNumber", childrenNumber)
            .add("editedAt", editedAt)
            .add("isDeleted", isDeleted)
            .add("readByCount", readByCount)
            .add("flagCount", flagCount)
            .add("tags", tags)
            .add("reactions", reactions)
            .add("reactionCount", reactionCount)
            .add("syncState", syncState)
            .add("type", type)
            .add("data", data)
            .add("metadata", metadata)
            .add("mentionees", mentionees)

        return super.internalToString(toStringHelper)
    }
}
