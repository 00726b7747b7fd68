/*
 * Reads a socket response's data as a channel membership privileges list and returns it as is,
 * storing nothing, unlike PostQueryConverter, which persists first.
 */
package com.syvavia.ekosdk.internal.api.socket.call

import com.elvivik.socialcloud.sdk.socket.model.SocketResponse
import com.syvavia.ekosdk.internal.api.dto.EkoChannelMembershipPrivilegesListDto

internal class ChannelMemberPermissionsConverter : ResponseConverter<EkoChannelMembershipPrivilegesListDto> {

    override fun convert(response: SocketResponse): EkoChannelMembershipPrivilegesListDto =
        response.getData(EkoChannelMembershipPrivilegesListDto::class.java)
}
