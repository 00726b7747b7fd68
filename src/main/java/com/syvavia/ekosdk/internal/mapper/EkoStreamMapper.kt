/*
 * Copies an EkoStreamEntity field by field into the public AmityStream model, in the constructor's
 * positional order. Reordering either list would silently swap fields of the same type. map and
 * mapper return the same result.
 */
package com.syvavia.ekosdk.internal.mapper

import com.elvivik.socialcloud.sdk.video.stream.AmityStream
import com.syvavia.ekosdk.internal.entity.EkoStreamEntity

internal class EkoStreamMapper {
    fun mapper(entity: EkoStreamEntity) = AmityStream(
            entity.streamId,
            entity.streamStatus,
            entity.title,
            entity.description,
            entity.resolution,
            entity.thumbnailImage,
            entity.watcherData,
            entity.broadcasterData,
            entity.recordings,
            entity.user,
            entity.metadata,
            entity.isDeleted,
            entity.createdAt,
            entity.updatedAt
    )

    fun map(entity: EkoStreamEntity) = mapper(entity)
}
