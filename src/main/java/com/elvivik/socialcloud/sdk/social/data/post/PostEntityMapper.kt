/*
 * Converts post DTOs to PostEntity objects one at a time through the shared EkoPostMapper.MAPPER,
 * keeping their order and count.
 */
package com.elvivik.socialcloud.sdk.social.data.post

import com.elvivik.socialcloud.sdk.common.EntityMapper
import com.syvavia.ekosdk.internal.PostEntity
import com.syvavia.ekosdk.internal.api.dto.EkoPostDto
import com.syvavia.ekosdk.internal.api.mapper.EkoPostMapper

internal class PostEntityMapper : EntityMapper<EkoPostDto, PostEntity>() {

    override fun map(list: List<EkoPostDto>): List<PostEntity> {
        return list.map { EkoPostMapper.MAPPER.map(it) }
    }

}
