package com.syvavia.ekosdk.internal.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.common.base.MoreObjects
import com.google.common.base.Objects
import com.syvavia.ekosdk.EkoObject

/**
 * Whether the current user flagged one item: flag is what the server last said, localFlag what
 * this device did since (it wins when set).
 */
@Entity(tableName = "message_flag")
open class EkoMessageFlag : EkoObject() {

    @PrimaryKey
    var messageId: String = ""
    var flag: Boolean? = null
    var localFlag: Boolean? = null

    val isFlaggedByMe: Boolean?
        get() = localFlag ?: flag

    override val id: String
        get() = messageId

    override fun equals(other: Any?): Boolean {
        val that = other as? EkoMessageFlag ?: return false
        return Objects.equal(messageId, that.messageId) &&
                Objects.equal(flag, that.flag) &&
                Objects.equal(localFlag, that.localFlag)
    }

    override fun hashCode(): Int {
        return Objects.hashCode(messageId, flag, localFlag)
    }

    override fun internalToString(helper: MoreObjects.ToStringHelper?): String {
        helper?.add("messageId", messageId)
            ?.add("flag", flag)
            ?.add("localFlag", localFlag)
        return super.internalToString(helper)
    }
}
