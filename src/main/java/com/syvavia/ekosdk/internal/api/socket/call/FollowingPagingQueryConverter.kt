/*
 * Reads a socket response's data as a following paging query DTO and returns it unchanged, with no
 * caching step.
 */
package com.syvavia.ekosdk.internal.api.socket.call

import com.elvivik.socialcloud.sdk.socket.model.SocketResponse
import com.syvavia.ekosdk.internal.api.dto.EkoFollowQueryDto

internal class FollowingPagingQueryConverter : ResponseConverter<EkoFollowQueryDto> {

    override fun convert(response: SocketResponse): EkoFollowQueryDto {
        val followingQuery = response.getData(EkoFollowQueryDto::class.java)
        return followingQuery
    }
}
