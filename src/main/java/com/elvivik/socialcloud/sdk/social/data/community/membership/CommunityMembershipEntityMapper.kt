package com.elvivik.socialcloud.sdk.social.data.community.membership

import com.elvivik.socialcloud.sdk.common.EntityMapper
import com.syvavia.ekosdk.internal.api.dto.EkoCommunityMembershipDto
import com.syvavia.ekosdk.internal.api.mapper.EkoCommunityMembershipMapper
import com.syvavia.ekosdk.internal.entity.CommunityMembershipEntity

internal class CommunityMembershipEntityMapper : EntityMapper<EkoCommunityMembershipDto, CommunityMembershipEntity>() {

    /**
     * Memberships without a user id or community id map to null in EkoCommunityMembershipMapper and
     * are dropped.
     */
    override fun map(dtos: List<EkoCommunityMembershipDto>): List<CommunityMembershipEntity> {
        return dtos.mapNotNull { EkoCommunityMembershipMapper.MAPPER.map(it) }
    }
}
