/*
 * Stores a post's place in a paged global feed as a Room row in the global_post table, keyed by
 * post ID and holding its page number and rank. Equality and hashing cover all three fields, so
 * the same post at another page or rank is treated as a different value.
 */
package com.syvavia.ekosdk.internal.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.syvavia.ekosdk.EkoObject
import com.google.common.base.MoreObjects
import com.google.common.base.Objects
import org.amity.types.ObjectId

@Entity(tableName = "global_post")
open class GlobalPostEntity() : EkoObject() {
    @PrimaryKey
    var postId : String = ObjectId.get().toHexString()

    override val id: String get() = postId

    var pageNumber: Int = 0

    var rank: Int = 0

    override fun equals(other: Any?): Boolean {
        if (other == null) {
            return false
        }

        if (other === this) {
            return true
        }

        if (other !is GlobalPostEntity) {
            return false
        }

        return Objects.equal(postId, other.postId)
                && Objects.equal(pageNumber, other.pageNumber)
                && Objects.equal(rank, other.rank)
    }

    override fun hashCode(): Int =
            Objects.hashCode(postId, pageNumber, rank)

    /**
     * Adds the three fields only when a helper is given; with null, nothing is added and the base
     * class builds the result alone.
     */
    override fun internalToString(toStringHelper: MoreObjects.ToStringHelper?): String {
        toStringHelper?.apply {
            add("postId", postId)
            add("pageNumber", pageNumber)
            add("rank", rank)
        }

        return super.internalToString(toStringHelper)
    }
}
