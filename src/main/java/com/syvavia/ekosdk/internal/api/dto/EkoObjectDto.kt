package com.syvavia.ekosdk.internal.api.dto

import org.joda.time.DateTime

/**
 * Fields every server object carries.
 */
open class EkoObjectDto {
    var createdAt: DateTime? = null
    var updatedAt: DateTime? = null
}
