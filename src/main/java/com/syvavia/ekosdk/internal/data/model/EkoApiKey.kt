package com.syvavia.ekosdk.internal.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The apiKey that setup stored, with the time (epoch millis) it was stored. One row per id.
 */
@Entity(tableName = "api_key")
class EkoApiKey {

    @PrimaryKey
    var id: String = ""
    var apiKey: String = ""
    var updateAt: Long = 0
}
