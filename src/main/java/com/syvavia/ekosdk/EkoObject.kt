package com.syvavia.ekosdk

import com.google.common.base.MoreObjects
import org.joda.time.DateTime

/**
 * Base of every cached entity: an id plus the server timestamps and the local expiry that
 * EkoObjectDao.save sets.
 */
abstract class EkoObject {

    abstract val id: String

    var createdAt: DateTime? = null

    var updatedAt: DateTime? = null

    var expiresAt: DateTime? = null

    /**
     * Subclasses add their own fields to the helper first and then call this, which adds the
     * timestamps and renders the helper.
     */
    open fun internalToString(helper: MoreObjects.ToStringHelper?): String {
        if (helper == null) {
            return ""
        }
        return helper.add("createdAt", createdAt)
                .add("updatedAt", updatedAt)
                .add("expiresAt", expiresAt)
                .toString()
    }

    override fun toString(): String {
        return internalToString(MoreObjects.toStringHelper(this))
    }
}
