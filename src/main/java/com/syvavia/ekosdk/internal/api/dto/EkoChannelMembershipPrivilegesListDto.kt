package com.syvavia.ekosdk.internal.api.dto

import com.elvivik.socialcloud.sdk.chat.channel.AmityChannelMembershipPrivileges

/**
 * The current user's permissions in a channel.
 */
class EkoChannelMembershipPrivilegesListDto {
    var results: AmityChannelMembershipPrivileges = AmityChannelMembershipPrivileges()
}
