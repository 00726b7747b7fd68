package com.syvavia.ekosdk

import androidx.room.Embedded
import com.syvavia.ekosdk.internal.EkoChannelEntity
import com.syvavia.ekosdk.internal.entity.ChannelMembershipEntity

/**
 * A channel read together with the current user's read position from the membership and from this
 * device. Either part is null when the query found none of its columns.
 */
class EkoChannelWithMembershipAndExtra : EkoChannelEntity() {

    @Embedded(prefix = "membership_")
    var channelMembership: ChannelMembershipEntity? = null

    @Embedded(prefix = "extra_")
    var channelExtra: EkoChannelExtra? = null
}
