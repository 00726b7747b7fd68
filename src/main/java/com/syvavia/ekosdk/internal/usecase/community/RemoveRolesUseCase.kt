/*
 * Revokes roles from users of one community through the membership repository, passing a mutable
 * copy of the user ids.
 */
package com.syvavia.ekosdk.internal.usecase.community

import com.elvivik.socialcloud.sdk.social.data.community.membership.CommunityMembershipRepository
import io.reactivex.rxjava3.core.Completable

class RemoveRolesUseCase {

    fun execute(communityId: String, roles: List<String>, userIds: List<String>): Completable =
        CommunityMembershipRepository().removeRoles(communityId, roles, userIds.toMutableList())
}
