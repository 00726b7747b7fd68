package com.syvavia.ekosdk.internal.api.dto

/**
 * A page of a community or community member query.
 */
class CommunityListQueryDto : CommunityListDto() {
    var paging: EkoPagingDto? = null
}
