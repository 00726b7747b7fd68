/*
 * Reads and writes community memberships in UserDatabase. It offers dao saves, a blocking
 * single-row lookup and a paging source for membership lists.
 */
package com.elvivik.socialcloud.sdk.social.data.community.membership

import androidx.paging.PagingSource
import com.elvivik.socialcloud.sdk.core.permission.AmityRoles
import com.syvavia.ekosdk.community.membership.query.AmityCommunityMembership
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.entity.CommunityMembershipEntity
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers

internal class CommunityMembershipLocalDataStore {

    fun saveMemberships(memberships: List<CommunityMembershipEntity>): Completable {
        // The dao write runs only when the Completable is subscribed, on whatever scheduler the
        // caller chooses.
        return Completable.fromAction { UserDatabase.get().communityMembershipDao().save(memberships) }
    }

    /**
     * Blocks until the read on the io scheduler finishes; null when the membership is not cached.
     */
    fun getMembership(communityId: String, userId: String): CommunityMembershipEntity? {
        var membership: CommunityMembershipEntity? = null
        // The lambda writes into the local var. blockingAwait makes the return below wait for it,
        // and a dao error is rethrown here to the caller.
        Completable.fromAction {
            membership = UserDatabase.get().communityMembershipDao().getByCommunityIdAndUserIdNow(communityId, userId)
        }.subscribeOn(Schedulers.io())
            .blockingAwait()
        return membership
    }

    fun getMembershipPagingSource(
        communityId: String,
        roles: AmityRoles,
        memberships: List<AmityCommunityMembership>,
        sortBy: String
    ): PagingSource<Int, CommunityMembershipEntity> {
        // roles, memberships and the raw sortBy string go to the paging dao unchanged.
        return UserDatabase.get().communityMembersPagingDao().queryCommunityMembership(communityId, roles, memberships, sortBy, null)
    }
}
