package com.elvivik.socialcloud.sdk.social.data.post.flag

import com.elvivik.socialcloud.sdk.common.EntityMapper
import com.syvavia.ekosdk.internal.api.dto.EkoPostDto
import com.syvavia.ekosdk.internal.data.model.EkoPostFlag

internal class PostFlagEntityMapper : EntityMapper<EkoPostDto, EkoPostFlag>() {

    /**
     * Copies only postId and flag; PostFlagLocalDataStore.saveFlags carries localFlag over from
     * the stored row.
     */
    override fun map(list: List<EkoPostDto>): List<EkoPostFlag> {
        return list.map {
            EkoPostFlag().apply {
                postId = it.postId
                flag = it.flag
            }
        }
    }
}
