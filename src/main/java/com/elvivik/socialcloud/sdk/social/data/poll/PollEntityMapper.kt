/*
 * Copies poll DTOs into new PollEntity objects, one per DTO, in order.
 */
package com.elvivik.socialcloud.sdk.social.data.poll

import com.elvivik.socialcloud.sdk.common.EntityMapper
import com.syvavia.ekosdk.internal.api.dto.EkoPollDto
import com.syvavia.ekosdk.internal.entity.PollEntity

internal class PollEntityMapper : EntityMapper<EkoPollDto, PollEntity>() {

    /**
     * Field-by-field copy; a missing closedAt, answer type or status keeps the entity default.
     */
    override fun map(list: List<EkoPollDto>): List<PollEntity> {
        return list.map { dto ->
            PollEntity().apply {
                pollId = dto.pollId
                // A null user id, question or answers list becomes an empty value, and null flags
                // become false, so a partial DTO still yields empty text, no answers and false
                // flags.
                userId = dto.userId ?: ""
                question = dto.question ?: ""
                answers = dto.answers ?: emptyList()
                dto.answerType?.let { answerType = it }
                dto.status?.let { status = it }
                dto.closedAt?.let { closedAt = it }
                isDeleted = dto.isDeleted ?: false
                isVoted = dto.isVoted ?: false
                // Timestamps are copied as they are, null included.
                createdAt = dto.createdAt
                updatedAt = dto.updatedAt
            }
        }
    }
}
