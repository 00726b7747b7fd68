package com.syvavia.ekosdk.internal.api.dto

/**
 * The payload of a realtime user event.
 */
class EkoUserListDto {
    var users: List<EkoUserDto> = emptyList()
    var files: List<EkoFileDto> = emptyList()
}
