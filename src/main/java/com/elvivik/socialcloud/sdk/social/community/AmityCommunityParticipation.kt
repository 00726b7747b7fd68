/*
 * Handles membership for one community: adding and removing users, and starting builders for
 * member listing and keyword search, all keyed by the stored community id.
 */
package com.elvivik.socialcloud.sdk.social.community

import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.usecase.community.AddUsersCommunityParticipationUseCase
import com.syvavia.ekosdk.internal.usecase.community.RemoveUsersCommunityParticipationUseCase
import io.reactivex.Completable

class AmityCommunityParticipation internal constructor(private val communityId: String) {

    /**
     * This is a getter, so each read returns a new Builder with the default filter and sort
     * instead of sharing state.
     */
    val members get() = AmityCommunityMembershipQuery.Builder(communityId)

    fun addMembers(userIds: List<String>): Completable =
        AddUsersCommunityParticipationUseCase().execute(communityId, userIds).toV2()

    fun removeMembers(userIds: List<String>): Completable =
        RemoveUsersCommunityParticipationUseCase().execute(communityId, userIds).toV2()

    fun searchMembers(keyword: String): AmityCommunityMemberSearch.Builder = AmityCommunityMemberSearch.Builder(communityId, keyword)
}
