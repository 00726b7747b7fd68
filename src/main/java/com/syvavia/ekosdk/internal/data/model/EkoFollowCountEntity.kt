/*
 * Room row of follow_count, one per userId, exposed as an EkoObject whose id is the user id;
 * EkoFollowCountDao updates each count on its own.
 */
package com.syvavia.ekosdk.internal.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.common.base.MoreObjects
import com.google.common.base.Objects
import com.syvavia.ekosdk.EkoObject

/**
 * Follower, following and pending-request counts of one user.
 */
@Entity(tableName = "follow_count")
open class EkoFollowCountEntity : EkoObject() {

    @PrimaryKey
    var userId: String = ""
    /**
     * Counts start at 0 for a new object, but the type also allows null.
     */
    var followerCount: Int? = 0
    var followingCount: Int? = 0
    var pendingCount: Int? = 0

    override val id: String
        get() = userId

    /**
     * Equal only when the user id and all three counts match; hashCode uses the same four fields,
     * so equal rows hash alike.
     */
    override fun equals(other: Any?): Boolean {
        val that = other as? EkoFollowCountEntity ?: return false
        return Objects.equal(userId, that.userId) &&
                Objects.equal(followerCount, that.followerCount) &&
                Objects.equal(followingCount, that.followingCount) &&
                Objects.equal(pendingCount, that.pendingCount)
    }

    override fun hashCode(): Int {
        return Objects.hashCode(userId, followerCount, followingCount, pendingCount)
    }

    /**
     * Adds the user id and the counts to the helper before the superclass adds its own; a null
     * helper gets nothing from this class.
     */
    override fun internalToString(helper: MoreObjects.ToStringHelper?): String {
        helper?.add("userId", userId)
            ?.add("followerCount", followerCount)
            ?.add("followingCount", followingCount)
            ?.add("pendingCount", pendingCount)
        return super.internalToString(helper)
    }
}
