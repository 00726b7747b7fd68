package com.syvavia.ekosdk.internal.api.dto

import com.google.gson.annotations.SerializedName

/**
 * A channel response: the channels, the current user's memberships and the users and files they
 * name.
 */
open class ChannelQueryDto {
    @SerializedName("channels")
    var channelDtoList: List<EkoChannelDto> = emptyList()
    @SerializedName("channelUsers")
    var channelMembershipDtoList: List<EkoChannelMembershipDto> = emptyList()
    var users: List<EkoUserDto> = emptyList()
    var files: List<EkoFileDto> = emptyList()
    var paging: EkoPagingDto? = null
}
