package com.syvavia.ekosdk.stream.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.syvavia.ekosdk.EkoObject
import org.amity.types.ObjectId

/**
 * A viewing session of a stream, kept until it is synced to the server.
 */
@Entity(tableName = "tbl_stream_sessions")
open class EkoStreamSessionEntity : EkoObject() {

    @PrimaryKey
    var sessionId: String = ObjectId.get().toHexString()
    var syncState: String? = null

    override val id: String
        get() = sessionId
}
