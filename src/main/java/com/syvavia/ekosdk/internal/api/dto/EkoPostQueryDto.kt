package com.syvavia.ekosdk.internal.api.dto

/**
 * A post response: the posts, their child posts and everything they refer to. reactor is set on
 * reaction events.
 */
class EkoPostQueryDto {
    var posts: List<EkoPostDto> = emptyList()
    var children: List<EkoPostDto> = emptyList()
    var users: List<EkoUserDto> = emptyList()
    var files: List<EkoFileDto> = emptyList()
    var comments: List<EkoCommentDto> = emptyList()
    var communities: List<EkoCommunityDto> = emptyList()
    var communityUsers: List<EkoCommunityMembershipDto> = emptyList()
    var categories: List<EkoCommunityCategoryDto> = emptyList()
    var feeds: List<EkoFeedDto> = emptyList()
    var polls: List<EkoPollDto> = emptyList()
    var streams: List<EkoStreamDto> = emptyList()
    var reactor: EkoReactorDto? = null
    var paging: EkoPagingDto? = null
}
