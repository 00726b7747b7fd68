/*
 * Room entity that records a follow relationship from one user to another, with an optional status
 * string. Equality, hashing and the string form all use the same four fields. With no arguments,
 * the id and both user ids each default to a new ObjectId hex string, so every default-built
 * instance is distinct.
 */
package com.syvavia.ekosdk.internal.data.model

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.syvavia.ekosdk.EkoObject
import com.google.common.base.MoreObjects
import com.google.common.base.Objects
import org.amity.types.ObjectId

/**
 * Each user column gets its own non-unique index, so queries filtering on either side of the
 * follow can use an index.
 */
@Entity(tableName = "user_follow", indices = [Index(value = ["sourceUserId"]), Index(value = ["targetUserId"])])
data class EkoUserFollowStatusEntity(
        @PrimaryKey
        override var id: String = ObjectId.get().toHexString(),
        var sourceUserId: String = ObjectId.get().toHexString(),
        var targetUserId: String = ObjectId.get().toHexString(),
        var status: String? = null)
    : EkoObject() {

    override fun equals(other: Any?): Boolean {
        if (other == null)
            return false
        if (other === this) return true
        // The safe cast turns any other type into false. The data class is final, so no subclass
        // can reach this comparison.
        val ekoUserFollowStatusEntity = other as? EkoUserFollowStatusEntity
                ?: return false
        return Objects.equal(id, ekoUserFollowStatusEntity.id) && Objects.equal(sourceUserId, ekoUserFollowStatusEntity.sourceUserId) &&
                Objects.equal(targetUserId, ekoUserFollowStatusEntity.targetUserId) && Objects.equal(status, ekoUserFollowStatusEntity.status)
    }

    /**
     * This hashes exactly the fields that equals compares, so two equal entities always hash
     * alike.
     */
    override fun hashCode(): Int {
        return Objects.hashCode(id, sourceUserId, targetUserId, status)
    }

    override fun internalToString(toStringHelper: MoreObjects.ToStringHelper?): String {
        toStringHelper?.add("id", id)
        toStringHelper?.add("sourceUserId", sourceUserId)
        toStringHelper?.add("targetUserId", targetUserId)
        toStringHelper?.add("status", status)
        return super.internalToString(toStringHelper)
    }

    companion object {
        const val NONCE = 11
    }


}
