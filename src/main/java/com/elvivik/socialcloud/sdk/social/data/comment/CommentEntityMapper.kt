/*
 * Converts comment DTOs to comment entities through the shared EkoCommentMapper instance, one
 * entity per DTO, keeping their order.
 */
package com.elvivik.socialcloud.sdk.social.data.comment

import com.elvivik.socialcloud.sdk.common.EntityMapper
import com.syvavia.ekosdk.internal.api.dto.EkoCommentDto
import com.syvavia.ekosdk.internal.api.mapper.EkoCommentMapper
import com.syvavia.ekosdk.internal.entity.CommentEntity

internal class CommentEntityMapper : EntityMapper<EkoCommentDto, CommentEntity>() {

    /**
     * An empty list gives an empty list.
     */
    override fun map(list: List<EkoCommentDto>): List<CommentEntity> {
        return list.map { EkoCommentMapper.MAPPER.map(it)}
    }
}
