/*
 * Room entity for one user's membership in one channel. Its primary key is the (channelId, userId)
 * pair, and the id field is only a derived string. Read positions, membership type and the mute
 * and ban flags are stored as columns. Roles and permissions are not persisted, yet they still
 * take part in equals, hashCode and the string form. Both reference methods return channelId, so
 * roles and permissions resolve per channel. Build instances through create so that id, channelId
 * and userId stay consistent.
 */
package com.syvavia.ekosdk.internal.entity

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index
import com.elvivik.socialcloud.sdk.core.permission.AmityPermissions
import com.elvivik.socialcloud.sdk.core.permission.AmityRoles
import com.elvivik.socialcloud.sdk.core.user.AmityMembershipType
import com.syvavia.ekosdk.EkoObject
import com.syvavia.ekosdk.PermissionEkoObject
import com.syvavia.ekosdk.RoleEkoObject
import com.google.common.base.MoreObjects
import com.google.common.base.Objects
import org.amity.types.ObjectId

@Entity(
    tableName = "channel_membership",
    primaryKeys = ["channelId", "userId"],
    indices = [Index("channelId", name = "channelId_not_unique")]
)
class ChannelMembershipEntity : EkoObject(), RoleEkoObject, PermissionEkoObject {

    /**
     * This is empty until create sets it. It is not the table key, because Room keys rows on
     * channelId plus userId.
     */
    override var id: String = ""

    var channelId : String = ObjectId.get().toHexString()

    /**
     * This defaults to empty on the no-arg constructor, so it must be set before the row is
     * inserted, or memberships will collide on the key.
     */
    override var userId: String = ""

    var readToSegment: Int = 0

    var lastMentionedSegment: Int = 0

    /**
     * This stores the enum's API key string rather than the enum itself, and defaults to the NONE
     * key.
     */
    var membership : String = AmityMembershipType.NONE.apiKey

    var isMuted: Boolean = false

    var isBanned: Boolean = false

    @Ignore
    override var roles: AmityRoles = AmityRoles()

    @Ignore
    override var permissions: AmityPermissions = AmityPermissions()

    /**
     * This returns the channel rather than the composite id, so role lookups are scoped to the
     * channel.
     */
    override fun getReferenceRoleId(): String {
        return this.channelId
    }

    override fun getReferencePermissionId(): String {
        return this.channelId
    }

    override fun equals(other: Any?): Boolean {
        if (other == null)
            return false
        if (other !is ChannelMembershipEntity) {
            return false
        }
        // The is-check above guarantees the cast succeeds, so the later non-null assertion cannot
        // throw.
        val that = other as ChannelMembershipEntity?
        if (other === this) {
            return true
        }
        // The comparison also covers the ignored roles and permissions. Two rows that are
        // identical in the database can compare unequal once different roles are attached.
        return Objects.equal(this.id, that!!.id) &&
                Objects.equal(this.userId, that.userId) &&
                Objects.equal(this.channelId, that.channelId) &&
                Objects.equal(this.readToSegment, that.readToSegment) &&
                Objects.equal(this.lastMentionedSegment, that.lastMentionedSegment) &&
                Objects.equal(this.membership, that.membership) &&
                Objects.equal(this.isMuted, that.isMuted) &&
                Objects.equal(this.isBanned, that.isBanned) &&
                Objects.equal(this.roles, that.roles) &&
                Objects.equal(this.permissions, that.permissions)

    }

    override fun hashCode(): Int {
        return Objects.hashCode(
                this.id,
                this.userId,
                this.channelId,
                this.readToSegment,
                this.lastMentionedSegment,
                this.membership,
                this.isMuted,
                this.isBanned,
                this.roles,
                this.permissions
        )
    }

    override fun internalToString(toStringHelper: MoreObjects.ToStringHelper?): String {
        toStringHelper?.add("id", id)
        toStringHelper?.add("userId", userId)
        toStringHelper?.add("channelId", channelId)
        toStringHelper?.add("readToSegment", readToSegment)
        toStringHelper?.add("lastMentionedSegment", lastMentionedSegment)
        toStringHelper?.add("membership", membership)
        toStringHelper?.add("isMuted", isMuted)
        toStringHelper?.add("isBanned", isBanned)
        toStringHelper?.add("roles", roles)
        toStringHelper?.add("permissions", permissions)
        return super.internalToString(toStringHelper)
    }

    companion object {

        /**
         * For example, create("c1", "u7") yields id "c1#u7", channelId "c1" and userId "u7". Every
         * other field keeps its default.
         */
        fun create(channelId: String, userId: String): ChannelMembershipEntity {
            return ChannelMembershipEntity().apply {
                id = channelId + "#" + userId
                this.channelId = channelId
                this.userId = userId
            }
        }
    }
}
