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
@Entity(tableName = "user_flag")
open class EkoUserFlag : EkoObject() {

    @PrimaryKey
    var userId: String = ""
    var flag: Boolean? = null
    var localFlag: Boolean? = null

    val isFlaggedByMe: Boolean?
        get() = localFlag ?: flag

    override val id: String
        get() = userId

    override fun equals(other: Any?): Boolean {
        val that = other as? EkoUserFlag ?: return false
        return Objects.equal(userId, that.userId) &&
                Objects.equal(flag, that.flag) &&
                Objects.equal(localFlag, that.localFlag)
    }

    override fun hashCode(): Int {
        return Objects.hashCode(userId, flag, localFlag)
    }

    override fun internalToString(helper: MoreObjects.ToStringHelper?): String {
        helper?.add("userId", userId)
            ?.add("flag", flag)
            ?.add("localFlag", localFlag)
        return super.internalToString(helper)
    }
}
