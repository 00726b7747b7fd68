package com.syvavia.ekosdk.internal.api.dto

/**
 * A page of followers or followings.
 */
class EkoFollowQueryDto : EkoFollowListDto() {
    var paging: EkoPagingDto? = null
}
