/*
 * Maps one channel to a Room row keyed by channelId, which is also the id EkoObject exposes.
 * equals and hashCode both cover all thirteen columns, so two rows with the same id but any
 * differing field are unequal. internalToString adds every column to the helper, then hands the
 * helper to the superclass.
 */
package com.syvavia.ekosdk.internal

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.elvivik.socialcloud.sdk.core.AmityTags
import com.google.common.base.MoreObjects
import com.google.common.base.Objects
import com.google.gson.JsonObject
import com.syvavia.ekosdk.EkoObject
import com.syvavia.ekosdk.TaggedEkoObject
import org.amity.types.ObjectId
import org.joda.time.DateTime

/**
 * A cached channel.
 */
@Entity(tableName = "channel")
open class EkoChannelEntity : EkoObject(), TaggedEkoObject {

    /**
     * A new instance gets a freshly generated ObjectId hex string, so code mapping a server
     * channel must set channelId, or the row gets a new key.
     */
    @PrimaryKey
    var channelId: String = ObjectId.get().toHexString()
    var channelType: String? = null
    var displayName: String = ""
    var avatarFileId: String? = null
    var metadata: JsonObject? = null
    override var tags: AmityTags = AmityTags()
    var memberCount: Int = 0
    var moderatorMemberCount: Int = 0
    var messageCount: Int = 0
    var isRateLimited: Boolean = false
    var isMuted: Boolean = false
    var isDeleted: Boolean = false
    /**
     * Defaults to the Unix epoch (0 ms) until a value is set.
     */
    var lastActivity: DateTime = DateTime(0)

    override val id: String
        get() = channelId

    /**
     * Returns false for null and for any object that is not an EkoChannelEntity. The as? cast also
     * accepts subclasses, so a subclass instance can compare equal to a plain one.
     */
    override fun equals(other: Any?): Boolean {
        val that = other as? EkoChannelEntity ?: return false
        return Objects.equal(channelId, that.channelId) &&
                Objects.equal(channelType, that.channelType) &&
                Objects.equal(displayName, that.displayName) &&
                Objects.equal(avatarFileId, that.avatarFileId) &&
                Objects.equal(metadata, that.metadata) &&
                Objects.equal(tags, that.tags) &&
                Objects.equal(memberCount, that.memberCount) &&
                Objects.equal(moderatorMemberCount, that.moderatorMemberCount) &&
                Objects.equal(messageCount, that.messageCount) &&
                Objects.equal(isRateLimited, that.isRateLimited) &&
                Objects.equal(isMuted, that.isMuted) &&
                Objects.equal(isDeleted, that.isDeleted) &&
                Objects.equal(lastActivity, that.lastActivity)
    }

    /**
     * Hashes the same thirteen fields that equals compares. Because every field is mutable,
     * changing one after the entity is used as a hash key changes its hash.
     */
    override fun hashCode(): Int {
        return Objects.hashCode(channelId, channelType, displayName, avatarFileId, metadata, tags, memberCount,
            moderatorMemberCount, messageCount, isRateLimited, isMuted, isDeleted, lastActivity)
    }

    override fun internalToString(helper: MoreObjects.ToStringHelper?): String {
        // With a null helper the ?. chain adds nothing, and null is passed on to super unchanged.
        helper?.add("channelId", channelId)
            ?.add("channelType", channelType)
            ?.add("displayName", displayName)
            ?.add("avatarFileId", avatarFileId)
            ?.add("metadata", metadata)
            ?.add("tags", tags)
            ?.add("memberCount", memberCount)
            ?.add("moderatorMemberCount", moderatorMemberCount)
            ?.add("messageCount", messageCount)
            ?.add("isRateLimited", isRateLimited)
            ?.add("isMuted", isMuted)
            ?.add("isDeleted", isDeleted)
            ?.add("lastActivity", lastActivity)
        return super.internalToString(helper)
    }
}
