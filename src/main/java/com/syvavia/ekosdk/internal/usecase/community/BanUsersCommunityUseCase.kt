/*
 * Bans users from a community via the membership repository, which receives a mutable copy of the
 * id list.
 */
package com.syvavia.ekosdk.internal.usecase.community

import com.elvivik.socialcloud.sdk.social.data.community.membership.CommunityMembershipRepository
import io.reactivex.rxjava3.core.Completable

class BanUsersCommunityUseCase {

    fun execute(communityId: String, userIds: List<String>): Completable =
        CommunityMembershipRepository().banUsers(communityId, userIds.toMutableList())
}
