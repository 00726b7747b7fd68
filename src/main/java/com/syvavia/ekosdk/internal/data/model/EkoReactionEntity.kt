/*
 * Room row of the reaction table, exposed as an EkoObject whose id is reactionId. The table key is
 * the reference type, reference id, user and reaction name, not reactionId. The companion
 * factories fill a row from a typed reference and the given timestamps.
 */
package com.syvavia.ekosdk.internal.data.model

import androidx.room.Entity
import com.elvivik.socialcloud.sdk.core.reaction.ReactionReferenceType
import com.google.common.base.MoreObjects
import com.google.common.base.Objects
import com.syvavia.ekosdk.EkoObject
import org.amity.types.ObjectId
import org.joda.time.DateTime

/**
 * One user's reaction on a post, comment or message. A user has at most one reaction of each name
 * on one reference.
 */
@Entity(
    tableName = "reaction",
    primaryKeys = ["referenceType", "referenceId", "userId", "reactionName"]
)
open class EkoReactionEntity : EkoObject() {

    /**
     * Each instance gets a new ObjectId hex string, so a row built without create still has an id;
     * create overwrites it.
     */
    var reactionId: String = ObjectId.get().toHexString()
    var reactionName: String = ""
    var userId: String = ""
    var userDisplayName: String? = null
    var referenceId: String = ""
    var referenceType: String = ""
    /**
     * Left out of equals, hashCode and toString, so two rows that differ only here compare equal.
     */
    var deletedAt: DateTime? = null

    override val id: String
        get() = reactionId

    /**
     * Compares reactionId, the key fields and the display name; deletedAt and the inherited
     * createdAt and updatedAt are not compared.
     */
    override fun equals(other: Any?): Boolean {
        val that = other as? EkoReactionEntity ?: return false
        return Objects.equal(reactionId, that.reactionId) &&
                Objects.equal(reactionName, that.reactionName) &&
                Objects.equal(userId, that.userId) &&
                Objects.equal(userDisplayName, that.userDisplayName) &&
                Objects.equal(referenceId, that.referenceId) &&
                Objects.equal(referenceType, that.referenceType)
    }

    override fun hashCode(): Int {
        return Objects.hashCode(reactionId, reactionName, userId, userDisplayName, referenceId, referenceType)
    }

    /**
     * Adds every field equals compares to the helper, then the superclass adds its own.
     */
    override fun internalToString(helper: MoreObjects.ToStringHelper?): String {
        helper?.add("reactionId", reactionId)
            ?.add("reactionName", reactionName)
            ?.add("userId", userId)
            ?.add("userDisplayName", userDisplayName)
            ?.add("referenceId", referenceId)
            ?.add("referenceType", referenceType)
        return super.internalToString(helper)
    }

    companion object {

        @JvmStatic
        fun create(
            reactionId: String,
            referenceType: ReactionReferenceType,
            referenceId: String,
            reactionName: String,
            userId: String,
            userDisplayName: String?,
            createdAt: DateTime?,
            updatedAt: DateTime?
        ): EkoReactionEntity {
            // Starts from a blank row and sets each field; the reference type is stored through
            // its value property rather than as the enum.
            return EkoReactionEntity().also {
                it.reactionId = reactionId
                it.referenceType = referenceType.value
                it.referenceId = referenceId
                it.reactionName = reactionName
                it.userId = userId
                it.userDisplayName = userDisplayName
                // createdAt and updatedAt belong to EkoObject and stay null when null is passed.
                it.createdAt = createdAt
                it.updatedAt = updatedAt
            }
        }

        /**
         * Does the same as create under a second name.
         */
        @JvmStatic
        fun createReaction(
            reactionId: String,
            referenceType: ReactionReferenceType,
            referenceId: String,
            reactionName: String,
            userId: String,
            userDisplayName: String?,
            createdAt: DateTime?,
            updatedAt: DateTime?
        ): EkoReactionEntity {
            return create(reactionId, referenceType, referenceId, reactionName, userId, userDisplayName, createdAt, updatedAt)
        }
    }
}
