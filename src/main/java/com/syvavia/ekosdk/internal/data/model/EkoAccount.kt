package com.syvavia.ekosdk.internal.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A user who signed in on this device, with the access token of that session. The current account
 * is the one stored last.
 */
@Entity(tableName = "account")
class EkoAccount {

    @PrimaryKey
    var userId: String = ""
    var displayName: String? = null
    var accessToken: String? = null
    var updateAt: Long = 0
}
