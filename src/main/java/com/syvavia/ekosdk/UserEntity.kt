/*
 * Room row for one cached user, keyed by userId, holding profile text, roles, permissions, flag
 * count, metadata, avatar references and ban and deleted flags. A new instance created without an
 * id gets a fresh ObjectId in hex form as its key. Equality and hashing cover every constructor
 * field but not the createdAt, updatedAt and expiresAt inherited from EkoObject, so two copies
 * that differ only in timestamps are equal. toString lists the user fields and then the
 * timestamps.
 */
package com.syvavia.ekosdk

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.elvivik.socialcloud.sdk.core.permission.AmityPermissions
import com.elvivik.socialcloud.sdk.core.permission.AmityRoles
import com.google.common.base.MoreObjects
import com.google.common.base.Objects
import com.google.gson.JsonObject
import org.amity.types.ObjectId

/**
 * A cached user. path is the user's network path.
 */
@Entity(tableName = "user")
open class UserEntity(
    @PrimaryKey
    var userId: String = ObjectId.get().toHexString(),
    var mid: String? = null,
    var path: String? = null,
    var displayName: String? = null,
    var roles: AmityRoles = AmityRoles(),
    var permissions: AmityPermissions = AmityPermissions(),
    var flagCount: Int = 0,
    var metadata: JsonObject? = null,
    var avatarFileId: String? = null,
    var avatarCustomUrl: String? = null,
    var description: String? = null,
    var isGlobalBan: Boolean = false,
    var isDeleted: Boolean = false
) : EkoObject() {

    /**
     * Exposes userId as the base class's id, so code working on EkoObject sees a user's key as its
     * userId.
     */
    override val id: String
        get() = userId

    override fun equals(other: Any?): Boolean {
        val that = other as? UserEntity ?: return false
        // Compares all thirteen constructor fields and leaves the timestamps out. Because of the
        // as? cast, an instance of a UserEntity subclass with the same values also counts as
        // equal.
        return Objects.equal(userId, that.userId) &&
                Objects.equal(mid, that.mid) &&
                Objects.equal(path, that.path) &&
                Objects.equal(displayName, that.displayName) &&
                Objects.equal(roles, that.roles) &&
                Objects.equal(permissions, that.permissions) &&
                Objects.equal(flagCount, that.flagCount) &&
                Objects.equal(metadata, that.metadata) &&
                Objects.equal(avatarFileId, that.avatarFileId) &&
                Objects.equal(avatarCustomUrl, that.avatarCustomUrl) &&
                Objects.equal(description, that.description) &&
                Objects.equal(isGlobalBan, that.isGlobalBan) &&
                Objects.equal(isDeleted, that.isDeleted)
    }

    override fun hashCode(): Int {
        // Hashes exactly the thirteen fields that equals compares, so equal users hash alike.
        // Roles, permissions and metadata contribute through their own hashCode.
        return Objects.hashCode(userId, mid, path, displayName, roles, permissions, flagCount, metadata,
            avatarFileId, avatarCustomUrl, description, isGlobalBan, isDeleted)
    }

    override fun internalToString(helper: MoreObjects.ToStringHelper?): String {
        // The user fields are added first, and the super call then appends createdAt, updatedAt
        // and expiresAt and renders the result, e.g. UserEntity{userId=u1, mid=null, ...,
        // isDeleted=false, createdAt=null, updatedAt=null, expiresAt=null}.
        helper?.add("userId", userId)
            ?.add("mid", mid)
            ?.add("path", path)
            ?.add("displayName", displayName)
            ?.add("roles", roles)
            ?.add("permissions", permissions)
            ?.add("flagCount", flagCount)
            ?.add("metadata", metadata)
            ?.add("avatarFileId", avatarFileId)
            ?.add("avatarCustomUrl", avatarCustomUrl)
            ?.add("description", description)
            ?.add("isGlobalBan", isGlobalBan)
            ?.add("isDeleted", isDeleted)
        // With a null helper the user fields are skipped, and the super call returns an empty
        // string.
        return super.internalToString(helper)
    }
}
