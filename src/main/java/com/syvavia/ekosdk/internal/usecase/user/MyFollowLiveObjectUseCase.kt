/*
 * Adapts follow counts to the generic live-object use case: FollowRepository is the data source,
 * models pass through composeModel unchanged, and USER is the tombstone type.
 */
package com.syvavia.ekosdk.internal.usecase.user

import com.elvivik.socialcloud.sdk.core.data.follow.FollowRepository
import com.elvivik.socialcloud.sdk.core.user.AmityMyFollowInfo
import com.syvavia.ekosdk.AmityObjectRepository
import com.syvavia.ekosdk.internal.TombstoneModelType
import com.syvavia.ekosdk.internal.data.model.EkoFollowCountEntity
import com.syvavia.ekosdk.internal.usecase.LiveObjectUseCase

/**
 * The current user's follow counts, kept up to date.
 */
internal class MyFollowLiveObjectUseCase : LiveObjectUseCase<EkoFollowCountEntity, AmityMyFollowInfo>() {

    override fun createRepository(): AmityObjectRepository<EkoFollowCountEntity, AmityMyFollowInfo> = FollowRepository()

    /**
     * No related objects are attached; the model is returned exactly as received.
     */
    override fun composeModel(model: AmityMyFollowInfo): AmityMyFollowInfo = model

    override fun tombstoneModelType(): TombstoneModelType = TombstoneModelType.USER
}
