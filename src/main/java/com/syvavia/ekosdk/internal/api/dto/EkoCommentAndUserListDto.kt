package com.syvavia.ekosdk.internal.api.dto

import com.google.gson.annotations.SerializedName

/**
 * A comment response: the comments, their replies and everything they refer to. reactor is set on
 * reaction events.
 */
class EkoCommentAndUserListDto {
    var comments: List<EkoCommentDto> = emptyList()
    var commentChildren: List<EkoCommentDto> = emptyList()
    var users: List<EkoUserDto> = emptyList()
    var files: List<EkoFileDto> = emptyList()
    var reactor: EkoReactorDto? = null
    @SerializedName("paging")
    var token: EkoPagingDto? = null
}
