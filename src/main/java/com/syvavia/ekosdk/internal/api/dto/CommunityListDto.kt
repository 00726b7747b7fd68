package com.syvavia.ekosdk.internal.api.dto

/**
 * A community response: the communities and everything they refer to.
 */
open class CommunityListDto {
    var communities: List<EkoCommunityDto> = emptyList()
    var communityUsers: List<EkoCommunityMembershipDto> = emptyList()
    var users: List<EkoUserDto> = emptyList()
    var files: List<EkoFileDto> = emptyList()
    var categories: List<EkoCommunityCategoryDto> = emptyList()
}
