package com.syvavia.ekosdk.internal.api.socket.call

import com.elvivik.socialcloud.sdk.socket.model.SocketResponse
import com.elvivik.socialcloud.sdk.social.data.post.PostQueryPersister
import com.syvavia.ekosdk.internal.api.dto.EkoPostQueryDto

/**
 * Stores the posts (and their users, files, communities) of a feed page before handing it on.
 */
internal class PostQueryConverter : ResponseConverter<EkoPostQueryDto> {

    override fun convert(response: SocketResponse): EkoPostQueryDto {
        val dto = response.getData(EkoPostQueryDto::class.java)
        PostQueryPersister().persist(dto).blockingAwait()
        return dto
    }
}
