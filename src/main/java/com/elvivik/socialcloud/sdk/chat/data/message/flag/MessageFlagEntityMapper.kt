/*
 * Converts message DTOs into EkoMessageFlag records, one per DTO and in the same order, copying
 * only messageId and flag, so every other field keeps EkoMessageFlag's default.
 */
package com.elvivik.socialcloud.sdk.chat.data.message.flag

import com.elvivik.socialcloud.sdk.common.EntityMapper
import com.syvavia.ekosdk.internal.api.dto.EkoMessageDto
import com.syvavia.ekosdk.internal.data.model.EkoMessageFlag

internal class MessageFlagEntityMapper : EntityMapper<EkoMessageDto, EkoMessageFlag>() {

    override fun map(list: List<EkoMessageDto>): List<EkoMessageFlag> {
        return list.map {
            EkoMessageFlag().apply {
                messageId = it.messageId
                flag = it.flag
            }
        }
    }
}
