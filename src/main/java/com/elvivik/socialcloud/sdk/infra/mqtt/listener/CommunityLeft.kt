/*
 * Handles "community.left", clearing the joined flag when the current user no longer has a
 * membership, then persisting as usual.
 */
package com.elvivik.socialcloud.sdk.infra.mqtt.listener

import com.elvivik.socialcloud.sdk.AmityCoreClient
import com.elvivik.socialcloud.sdk.core.user.AmityMembershipType
import com.syvavia.ekosdk.internal.api.dto.CommunityListDto

internal class CommunityLeft : CommunityEventListener() {

    override fun processEvent(dto: CommunityListDto) {
        // Only the entry whose userId matches the signed-in user counts; the flag is untouched
        // when no entry matches.
        dto.communityUsers?.firstOrNull { it.userId == AmityCoreClient.userId }?.let {
            // A null membership is treated the same as the NONE key.
            if (it.communityMembership == null || it.communityMembership == AmityMembershipType.NONE.apiKey) {
                dto.communities?.first()?.joined = false
            }
        }
        super.processEvent(dto)
    }

    override val eventName: String
        get() = "community.left"
}
