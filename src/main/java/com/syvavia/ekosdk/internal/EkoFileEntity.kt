/*
 * Maps one file to a Room row keyed by fileId, which is also the id EkoObject exposes. equals,
 * hashCode and internalToString each cover all five columns, so a difference in any one of them
 * makes two rows unequal.
 */
package com.syvavia.ekosdk.internal

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.common.base.MoreObjects
import com.google.common.base.Objects
import com.google.gson.JsonObject
import com.syvavia.ekosdk.EkoObject
import org.amity.types.ObjectId

/**
 * A cached file record. filePath is set only for files created on this device.
 */
@Entity(tableName = "file")
open class EkoFileEntity : EkoObject() {

    /**
     * A new instance gets a generated ObjectId hex string, so mapping a server file must replace
     * it with the server's fileId.
     */
    @PrimaryKey
    var fileId: String = ObjectId.get().toHexString()
    var fileUrl: String? = null
    var type: String? = null
    var attributes: JsonObject? = null
    var filePath: String? = null

    override val id: String
        get() = fileId

    override fun equals(other: Any?): Boolean {
        val that = other as? EkoFileEntity ?: return false
        return Objects.equal(fileId, that.fileId) &&
                Objects.equal(fileUrl, that.fileUrl) &&
                Objects.equal(type, that.type) &&
                Objects.equal(attributes, that.attributes) &&
                Objects.equal(filePath, that.filePath)
    }

    override fun hashCode(): Int {
        return Objects.hashCode(fileId, fileUrl, type, attributes, filePath)
    }

    /**
     * A null helper adds nothing and is passed to super as is.
     */
    override fun internalToString(helper: MoreObjects.ToStringHelper?): String {
        helper?.add("fileId", fileId)
            ?.add("fileUrl", fileUrl)
            ?.add("type", type)
            ?.add("attributes", attributes)
            ?.add("filePath", filePath)
        return super.internalToString(helper)
    }
}
