/*
 * A Room row in the "feed" table, keyed by feedId, which defaults to a random ObjectId hex string
 * and is exposed as the EkoObject id. equals, hashCode and internalToString all cover the same
 * five fields.
 */
package com.syvavia.ekosdk.internal.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.syvavia.ekosdk.EkoObject
import com.google.common.base.MoreObjects
import com.google.common.base.Objects

import org.amity.types.ObjectId

@Entity(tableName = "feed")
open class FeedEntity : EkoObject() {

    @PrimaryKey
    var feedId: String = ObjectId.get().toHexString()
    var feedType: String? = null
    var targetId: String? = null
    var targetType: String? = null
    /**
     * postCount is a non-null Int that starts at 0 rather than null.
     */
    var postCount: Int = 0

    override val id: String
        get() = feedId

    /**
     * Only FeedEntity instances, including subclasses, can be equal, and every one of the five
     * fields must match.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        if (other === this) return true
        if (other !is FeedEntity) return false

        return Objects.equal(feedId, other.feedId) &&
            Objects.equal(feedType, other.feedType) &&
            Objects.equal(targetId, other.targetId) &&
            Objects.equal(targetType, other.targetType) &&
            Objects.equal(postCount, other.postCount)
    }

    override fun hashCode(): Int {
        return Objects.hashCode(
            feedId,
            feedType,
            targetId,
            targetType,
            postCount
        )
    }

    override fun internalToString(helper: MoreObjects.ToStringHelper?): String {
        helper?.apply {
            add("feedId", feedId)
            add("feedType", feedType)
            add("targetId", targetId)
            add("targetType", targetType)
            add("postCount", postCount)
        }

        return super.internalToString(helper)
    }
}
