package com.syvavia.ekosdk.internal.api.dto

/**
 * A page of reactions with the users who reacted.
 */
class EkoReactionAndUserListDto {
    var reactions: List<EkoReactionDto> = emptyList()
    var users: List<EkoUserDto> = emptyList()
    var paging: EkoPagingDto? = null
}
