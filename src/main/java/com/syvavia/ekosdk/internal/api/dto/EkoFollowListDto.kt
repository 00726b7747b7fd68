package com.syvavia.ekosdk.internal.api.dto

/**
 * A follow response: the relationships, the counts they changed and the users they name.
 */
open class EkoFollowListDto {
    var follows: List<EkoFollowDto> = emptyList()
    var followCounts: List<EkoFollowCountDto> = emptyList()
    var users: List<EkoUserDto> = emptyList()
    var files: List<EkoFileDto> = emptyList()
}
