package com.syvavia.ekosdk.internal.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The httpUrl that setup stored, with the time (epoch millis) it was stored. One row per id.
 */
@Entity(tableName = "http_url")
class EkoHttpUrl {

    @PrimaryKey
    var id: String = ""
    var httpUrl: String = ""
    var updateAt: Long = 0
}
