/*
 * Converts category DTOs from the API into database entities, one by one, through the shared
 * EkoCommunityCategoryMapper.
 */
package com.elvivik.socialcloud.sdk.social.data.category

import com.elvivik.socialcloud.sdk.common.EntityMapper
import com.syvavia.ekosdk.community.category.CommunityCategoryEntity
import com.syvavia.ekosdk.internal.api.dto.EkoCommunityCategoryDto
import com.syvavia.ekosdk.internal.api.mapper.EkoCommunityCategoryMapper

internal class CategoryEntityMapper : EntityMapper<EkoCommunityCategoryDto, CommunityCategoryEntity>() {
    override fun map(list: List<EkoCommunityCategoryDto>): List<CommunityCategoryEntity> {
        // The output keeps the order and count of the input, and an empty list gives an empty
        // list.
        return list.map { EkoCommunityCategoryMapper.MAPPER.map(it) }
    }
}
