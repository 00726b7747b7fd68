/*
 * Room row for a cached community category, keyed by categoryId, with its name, avatar file id,
 * metadata and deleted flag. Equality and hashing use exactly these five fields. The inherited
 * timestamps take part only in toString, through the super call, so two copies that differ only in
 * timestamps are equal.
 */
package com.syvavia.ekosdk.community.category

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.common.base.MoreObjects
import com.google.common.base.Objects
import com.google.gson.JsonObject
import com.syvavia.ekosdk.EkoObject
import org.amity.types.ObjectId

@Entity(tableName = "community_category")
open class CommunityCategoryEntity : EkoObject() {

    /**
     * Each new instance starts with a freshly generated ObjectId, in hex, as its key.
     */
    @PrimaryKey
    var categoryId: String = ObjectId.get().toHexString()
    var name: String? = null
    var avatarFileId: String? = null
    var metadata: JsonObject? = null
    var isDeleted: Boolean = false

    override val id: String
        get() = categoryId

    override fun equals(other: Any?): Boolean {
        // Because of the as? cast, an instance of a subclass with the same five values also counts
        // as equal.
        val that = other as? CommunityCategoryEntity ?: return false
        return Objects.equal(categoryId, that.categoryId) &&
                Objects.equal(name, that.name) &&
                Objects.equal(avatarFileId, that.avatarFileId) &&
                Objects.equal(metadata, that.metadata) &&
                Objects.equal(isDeleted, that.isDeleted)
    }

    override fun hashCode(): Int {
        return Objects.hashCode(categoryId, name, avatarFileId, metadata, isDeleted)
    }

    override fun internalToString(helper: MoreObjects.ToStringHelper?): String {
        helper?.add("categoryId", categoryId)
            ?.add("name", name)
            ?.add("avatarFileId", avatarFileId)
            ?.add("metadata", metadata)
            ?.add("isDeleted", isDeleted)
        // With a null helper the category fields are skipped, and the base class returns an empty
        // string.
        return super.internalToString(helper)
    }
}
