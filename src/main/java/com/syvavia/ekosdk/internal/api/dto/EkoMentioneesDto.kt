package com.syvavia.ekosdk.internal.api.dto

/**
 * Who a text mentions: for type "user" the user ids; for type "channel" the whole channel.
 */
data class EkoMentioneesDto(
    var type: String? = null,
    var userIds: List<String>? = null
)
