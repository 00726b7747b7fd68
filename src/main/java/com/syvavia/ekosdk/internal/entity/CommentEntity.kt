/*
 * Describes one comment as a row in the Room table "comment", holding its location (path,
 * reference, parent and root ids), author id, payloads, counters, reactions and sync state. The
 * constructor fields are stored, while the author and latest replies are marked @Ignore and are
 * only set by callers on an instance. Equality and hashing compare the same stored fields and
 * leave out syncState and the in-memory extras.
 */
package com.syvavia.ekosdk.internal.entity

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.elvivik.socialcloud.sdk.social.comment.AmityComment
import com.syvavia.ekosdk.EkoObject
import com.syvavia.ekosdk.UserEntity
import com.syvavia.ekosdk.internal.api.dto.EkoMentioneesDto
import com.syvavia.ekosdk.internal.data.model.AmityReactionMap
import com.google.common.base.MoreObjects
import com.google.common.base.Objects
import com.google.gson.JsonObject
import org.amity.types.ObjectId
import org.joda.time.DateTime

@Entity(tableName = "comment")
data class CommentEntity(
        @PrimaryKey
        var commentId: String = ObjectId.get().toHexString(),
        var path: String = "",
        var referenceType: String = "",
        var referenceId: String = "",
        var userId: String = "",
        var parentId: String? = null,
        var rootId: String? = null,
        var dataType: String = "",
        var data: JsonObject? = null,
        var metadata: JsonObject? = null,
        var childrenNumber: Int = 0,
        var flagCount: Int = 0,
        var reactions: AmityReactionMap = AmityReactionMap(),
        var reactionCount: Int = 0,
        var isDeleted: Boolean = false,
        var editedAt: DateTime = DateTime.now(),
        public var syncState: String = AmityComment.State.SYNCED.stateName,
        var segmentNumber: Int = 0,
        var mentionees: List<EkoMentioneesDto> = listOf()
) : EkoObject() {
    /**
     * Not a table column, so a row read by Room has no user until setUser is called on that
     * instance.
     */
    @Ignore
    private var user: UserEntity? = null

    /**
     * Not a table column; stays an empty list until setLatestReplies replaces it.
     */
    @Ignore
    private var latestReplies: List<CommentEntity> = listOf()

    /**
     * Left out of equals, hashCode and the string output.
     */
    var myReactions: List<String> = listOf()

    override val id: String
        get() = commentId

    fun setUser(user: UserEntity) {
        this.user = user
    }

    // Stays null until a user has been attached
    fun getUser(): UserEntity? {
        return user
    }

    fun setLatestReplies(commentEntity: List<CommentEntity>) {
        latestReplies = commentEntity
    }

    fun getLatestReplies(): List<CommentEntity> {
        return latestReplies
    }

    /**
     * When data is non-null, commentId is added to that same object, so data itself now carries
     * the key. When data is null, a new object such as {"commentId": "abc"} is returned and data
     * stays null.
     */
    fun getRawData(): JsonObject {
        return data.let {
            it ?: JsonObject()
        }.also {
            it.addProperty("commentId", commentId)
        }
    }

    /**
     * Compares every constructor field except syncState, and ignores myReactions, user and
     * latestReplies, so two copies that differ only in sync state are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        if (other === this) return true
        return other is CommentEntity &&
                Objects.equal(this.commentId, other.commentId) &&
                Objects.equal(this.path, other.path) &&
                Objects.equal(this.referenceType, other.referenceType) &&
                Objects.equal(this.referenceId, other.referenceId) &&
                Objects.equal(this.userId, other.userId) &&
                Objects.equal(this.parentId, other.parentId) &&
                Objects.equal(this.rootId, other.rootId) &&
                Objects.equal(this.dataType, other.dataType) &&
                Objects.equal(this.data, other.data) &&
                Objects.equal(this.metadata, other.metadata) &&
                Objects.equal(this.childrenNumber, other.childrenNumber) &&
                Objects.equal(this.flagCount, other.flagCount) &&
                Objects.equal(this.reactions, other.reactions) &&
                Objects.equal(this.reactionCount, other.reactionCount) &&
                Objects.equal(this.isDeleted, other.isDeleted) &&
                Objects.equal(this.editedAt, other.editedAt) &&
                Objects.equal(this.segmentNumber, other.segmentNumber) &&
                Objects.equal(this.mentionees, other.mentionees)
    }

    /**
     * Hashes exactly the fields that equals compares, so equal entities get equal hash codes.
     */
    override fun hashCode(): Int {
        return Objects.hashCode(commentId, path, referenceType, referenceId, userId, parentId, rootId, dataType, data, metadata,
                childrenNumber, flagCount, reactions, reactionCount, isDeleted, editedAt, segmentNumber, mentionees)
    }

    /**
     * Adds fields to the helper, including syncState but not isDeleted, then lets EkoObject build
     * the final string. A null helper adds nothing here.
     */
    override fun internalToString(toStringHelper: MoreObjects.ToStringHelper?): String {
        toStringHelper?.apply {
            add("commentId", commentId)
            add("path", path)
            add("referenceType", referenceType)
            add("referenceId", referenceId)
            add("userId", userId)
            add("parentId", parentId)
            add("rootId", rootId)
            add("dataType", dataType)
            add("childrenNumber", childrenNumber)
            add("data", data)
            add("metadata", metadata)
            add("flagCount", flagCount)
            add("reactions", reactions)
            add("reactionCount", reactionCount)
            add("editedAt", editedAt)
            add("syncState", syncState)
            add("segmentNumber", segmentNumber)
            add("mentionees", mentionees)
        }
        return super.internalToString(toStringHelper)
    }
}
