/*
 * Converts follow-count DTOs into entities in input order, handing each one to the shared
 * EkoFollowCountMapper and casting the result; a result of another type makes the cast throw.
 */
package com.elvivik.socialcloud.sdk.core.data.follow.count

import com.elvivik.socialcloud.sdk.common.EntityMapper
import com.syvavia.ekosdk.internal.api.dto.EkoFollowCountDto
import com.syvavia.ekosdk.internal.api.mapper.EkoFollowCountMapper
import com.syvavia.ekosdk.internal.data.model.EkoFollowCountEntity

class FollowCountEntityMapper : EntityMapper<EkoFollowCountDto, EkoFollowCountEntity>() {

    override fun map(list: List<EkoFollowCountDto>): List<EkoFollowCountEntity> =
            list.map {
                EkoFollowCountMapper.MAPPER.map(it) as EkoFollowCountEntity
            }
}
