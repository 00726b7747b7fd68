/*
 * Turns each comment DTO into a flag entity holding just its comment id and flag, one entity per
 * DTO in input order; every other field keeps the value the no-arg constructor gives it.
 */
package com.elvivik.socialcloud.sdk.social.data.comment.flag

import com.elvivik.socialcloud.sdk.common.EntityMapper
import com.syvavia.ekosdk.internal.api.dto.EkoCommentDto
import com.syvavia.ekosdk.internal.data.model.EkoCommentFlagEntity

internal class CommentFlagEntityMapper : EntityMapper<EkoCommentDto, EkoCommentFlagEntity>() {

    override fun map(list: List<EkoCommentDto>): List<EkoCommentFlagEntity> {
        return list.map {
            EkoCommentFlagEntity().apply {
                commentId = it.commentId
                flag = it.flag
            }
        }
    }
}
