/*
 * Maps mention DTOs to user mentionees. Every user ID under a USER-type DTO becomes one
 * AmityMentionee.USER, kept in the order met, and channel or unresolved types are left out.
 */
package com.elvivik.socialcloud.sdk.core.data.mention

import com.elvivik.socialcloud.sdk.core.mention.AmityMentionType
import com.elvivik.socialcloud.sdk.core.mention.AmityMentionee
import com.syvavia.ekosdk.internal.api.dto.EkoMentioneesDto

internal class MentioneeModelMapper {

    fun map(dtos: List<EkoMentioneesDto>): List<AmityMentionee> {
        val userMentionees = mutableListOf<AmityMentionee>()

        dtos.forEach { mentionee ->
                when (AmityMentionType.enumOf(mentionee.type)) {
                    AmityMentionType.USER -> {
                        // A USER DTO with null userIds contributes nothing. Two DTOs holding [x]
                        // and [y, z] produce x, y, z.
                        mentionee.userIds?.forEach { id ->
                            userMentionees.add(AmityMentionee.USER(id, null))
                        }
                    }
                    AmityMentionType.CHANNEL -> {
                        // Channel mentions are not mapped
                    }
                    else -> {
                        // Unable to determine if mention is USER or CHANNEL
                    }
                }
        }


        // Returns an empty list when no USER mention carries IDs.
        return userMentionees
    }
}
