package com.syvavia.ekosdk.internal.api.dto

/**
 * The reactions on one post, comment or message.
 */
class EkoReactionDto {
    var referenceId: String = ""
    var referenceType: String = ""
    var reactors: List<EkoReactorDto> = emptyList()
}
