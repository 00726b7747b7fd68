/*
 * Converts community DTOs to CommunityEntity objects one for one, in input order, handing each
 * conversion to the shared EkoCommunityMapper.MAPPER; an empty list comes back empty.
 */
package com.elvivik.socialcloud.sdk.social.data.community

import com.elvivik.socialcloud.sdk.common.EntityMapper
import com.syvavia.ekosdk.internal.api.dto.EkoCommunityDto
import com.syvavia.ekosdk.internal.api.mapper.EkoCommunityMapper
import com.syvavia.ekosdk.internal.entity.CommunityEntity

internal class CommunityEntityMapper : EntityMapper<EkoCommunityDto, CommunityEntity>() {

    override fun map(list: List<EkoCommunityDto>): List<CommunityEntity> {
        return list.map {
            val entity = EkoCommunityMapper.MAPPER.map(it)

            entity
        }
    }
}
