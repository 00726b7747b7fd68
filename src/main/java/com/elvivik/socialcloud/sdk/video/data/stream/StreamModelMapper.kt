/*
 * Turns a cached stream entity into the public AmityStream through a new EkoStreamMapper on each
 * call, adding nothing of its own.
 */
package com.elvivik.socialcloud.sdk.video.data.stream

import com.elvivik.socialcloud.sdk.common.ModelMapper
import com.elvivik.socialcloud.sdk.video.stream.AmityStream
import com.syvavia.ekosdk.internal.entity.EkoStreamEntity
import com.syvavia.ekosdk.internal.mapper.EkoStreamMapper

internal class StreamModelMapper : ModelMapper<EkoStreamEntity, AmityStream>() {

    override fun map(entity: EkoStreamEntity): AmityStream {
        return EkoStreamMapper().map(entity)
    }
}
