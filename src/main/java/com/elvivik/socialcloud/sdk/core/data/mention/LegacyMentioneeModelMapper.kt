/*
 * Flattens mention DTOs into user mentionees only. Each USER-type DTO adds one AmityMentionee.USER
 * per user ID, in input order, and DTOs of any other type add nothing.
 */
package com.elvivik.socialcloud.sdk.core.data.mention

import com.elvivik.socialcloud.sdk.core.mention.AmityMentionType
import com.elvivik.socialcloud.sdk.core.mention.AmityMentionee
import com.syvavia.ekosdk.internal.api.dto.EkoMentioneesDto

@Deprecated("Do not store Dto in entity object. To refactor this later on.")
class LegacyMentioneeModelMapper {

    fun map(dtos: List<EkoMentioneesDto>): List<AmityMentionee> {
        val userMentionees = mutableListOf<AmityMentionee>()

        dtos.forEach { mentionee ->
                when (AmityMentionType.enumOf(mentionee.type)) {
                    AmityMentionType.USER -> {

                        // A null userIds list is skipped. IDs [a, b] add USER(a, null) then
                        // USER(b, null).
                        mentionee.userIds?.forEach { id ->
                            userMentionees.add(AmityMentionee.USER(id, null))
                        }
                    }
                    AmityMentionType.CHANNEL -> {
                        // Channel mentions are not mapped
                    }
                    else -> {
                        // Unable to handle mention type;
                    }
                }

        }
        // Empty input, or input with no USER mentions, returns an empty list.
        return userMentionees
    }
}
