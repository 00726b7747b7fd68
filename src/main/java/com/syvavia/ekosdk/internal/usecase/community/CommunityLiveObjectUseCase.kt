/*
 * Fills in the three hooks of the generic live-object use case for communities: the community
 * repository as the source of entity and model, a CommunityComposerUseCase pass as the model's
 * composition step, and COMMUNITY as the tombstone type.
 */
package com.syvavia.ekosdk.internal.usecase.community

import com.elvivik.socialcloud.sdk.social.community.AmityCommunity
import com.elvivik.socialcloud.sdk.social.data.community.CommunityRepository
import com.elvivik.socialcloud.sdk.social.domain.community.CommunityComposerUseCase
import com.syvavia.ekosdk.AmityObjectRepository
import com.syvavia.ekosdk.internal.TombstoneModelType
import com.syvavia.ekosdk.internal.entity.CommunityEntity
import com.syvavia.ekosdk.internal.usecase.LiveObjectUseCase

class CommunityLiveObjectUseCase : LiveObjectUseCase<CommunityEntity, AmityCommunity>() {

    override fun createRepository(): AmityObjectRepository<CommunityEntity, AmityCommunity> = CommunityRepository()

    override fun composeModel(model: AmityCommunity): AmityCommunity = CommunityComposerUseCase().execute(model)

    override fun tombstoneModelType(): TombstoneModelType = TombstoneModelType.COMMUNITY
}
