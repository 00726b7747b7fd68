package com.syvavia.ekosdk.internal.api.mapper

import com.elvivik.socialcloud.sdk.social.data.post.PostQueryPersister
import com.syvavia.ekosdk.internal.api.dto.EkoPostQueryDto

/**
 * Stores a post query response (posts with their users, files, communities, ...) on the calling
 * thread.
 */
internal interface EkoPostAndUserMapper {

    fun map(dto: EkoPostQueryDto)

    companion object {
        @JvmField
        val MAPPER: EkoPostAndUserMapper = object : EkoPostAndUserMapper {
            override fun map(dto: EkoPostQueryDto) {
                PostQueryPersister().persist(dto).blockingAwait()
            }
        }
    }
}
