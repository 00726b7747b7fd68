package com.syvavia.ekosdk.internal.api.dto

import com.google.gson.annotations.SerializedName

/**
 * A message response: the messages and the users and files they name.
 */
class MessageQueryDto {
    var messages: List<EkoMessageDto> = emptyList()
    var users: List<EkoUserDto> = emptyList()
    var files: List<EkoFileDto> = emptyList()
    @SerializedName("paging")
    var token: EkoPagingDto? = null
}
