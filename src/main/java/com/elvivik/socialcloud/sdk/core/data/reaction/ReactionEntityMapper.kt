/*
 * Turns one reaction-and-user list response into a list of reaction entities by delegating to
 * EkoReactionMapper.MAPPER. It adds no mapping of its own.
 */
package com.elvivik.socialcloud.sdk.core.data.reaction

import com.elvivik.socialcloud.sdk.common.EntitySingleMapper
import com.syvavia.ekosdk.internal.api.dto.EkoReactionAndUserListDto
import com.syvavia.ekosdk.internal.api.mapper.EkoReactionMapper
import com.syvavia.ekosdk.internal.data.model.EkoReactionEntity

internal class ReactionEntityMapper : EntitySingleMapper<EkoReactionAndUserListDto, EkoReactionEntity>() {

    override fun map(dto: EkoReactionAndUserListDto): List<EkoReactionEntity> {
        return EkoReactionMapper.MAPPER.map(dto)
    }
}
