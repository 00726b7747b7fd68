/*
 * A Room row in "community_membership" that records one user's membership in one community. The
 * composite key of communityId and userId allows one row per pair. Role and permission lookups
 * both use the community as their reference. The user is held outside the table and attached
 * through setUser. equals and hashCode compare the same eight fields and leave out id and user.
 */
package com.syvavia.ekosdk.internal.entity

import androidx.room.Entity
import androidx.room.Ignore
import com.elvivik.socialcloud.sdk.core.permission.AmityPermissions
import com.elvivik.socialcloud.sdk.core.permission.AmityRoles
import com.syvavia.ekosdk.EkoObject
import com.syvavia.ekosdk.PermissionEkoObject
import com.syvavia.ekosdk.RoleEkoObject
import com.syvavia.ekosdk.UserEntity
import com.google.common.base.MoreObjects
import com.google.common.base.Objects
import com.google.gson.JsonObject

import org.amity.types.ObjectId

@Entity(tableName = "community_membership", primaryKeys = ["communityId", "userId"])
class CommunityMembershipEntity() : EkoObject(), RoleEkoObject, PermissionEkoObject {
    /**
     * id is neither part of the primary key nor compared in equals or hashCode.
     */
    override var id: String = ""
    /**
     * userId defaults to a random hex string, so an unfilled row still has a non-empty half of its
     * composite key.
     */
    override var userId: String = ObjectId.get().toHexString()
    var channelId: String? = null
    var communityId: String = ""
    var metadata: JsonObject? = null
    var communityMembership: String? = null
    var isBanned: Boolean? = false

    override var roles: AmityRoles? = null

    override var permissions: AmityPermissions? = null

    @Ignore
    private var user: UserEntity? = null

    fun setUser(user: UserEntity) {
        this.user = user
    }

    fun getUser(): UserEntity? = user

    /**
     * Roles are looked up against the community rather than the user, as are permissions below.
     */
    override fun getReferenceRoleId(): String = communityId

    override fun getReferencePermissionId(): String = communityId

    /**
     * Two memberships are equal when every field except id and user matches. The identity check
     * returns early before any field comparison.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        if (other === this) return true

        val that = other as? CommunityMembershipEntity ?: return false

        return Objects.equal(communityId, that.communityId) &&
            Objects.equal(userId, that.userId) &&
            Objects.equal(channelId, that.channelId) &&
            Objects.equal(metadata, that.metadata) &&
            Objects.equal(communityMembership, that.communityMembership) &&
            Objects.equal(isBanned, that.isBanned) &&
            Objects.equal(roles, that.roles) &&
            Objects.equal(permissions, that.permissions)
    }

    /**
     * This hashes the same eight fields that equals compares, so the hash stays consistent with
     * equals.
     */
    override fun hashCode(): Int {
        return Objects.hashCode(
            communityId,
            userId, channelId, metadata, communityMembership, isBanned, roles, permissions
        )
    }

    /**
     * Roles and permissions are logged as objects; id and user are not written to the helper.
     */
    override fun internalToString(helper: MoreObjects.ToStringHelper?): String {
        helper?.apply {
            add("communityId", communityId)
            add("userId", userId)
            add("channelId", channelId)
            add("metadata", metadata)
            add("communityMembership", communityMembership)
            add("isBanned", isBanned)
            add("roles", roles)
            add("permissions", permissions)
        }

        return super.internalToString(helper)
    }
}
