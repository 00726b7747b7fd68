/*
 * Fetches one user's follower or following list page by page. request() chooses between the
 * current-user endpoint and the other-user endpoint that the subclass supplies. Each page's users
 * and follow rows are persisted together, and the response becomes a dynamic query token keyed by
 * the subclass's key creator. Both subclasses share EkoUserFollowStatusEntity.NONCE, so only their
 * key creators' maps keep the two lists apart.
 */
package com.syvavia.ekosdk.internal.repository.user

import com.elvivik.socialcloud.sdk.AmityCoreClient
import com.elvivik.socialcloud.sdk.core.data.follow.FollowRemoteDataStore
import com.elvivik.socialcloud.sdk.core.user.AmityFollowRelationship
import com.elvivik.socialcloud.sdk.core.user.AmityFollowStatusFilter
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.api.dto.EkoFollowQueryDto
import com.syvavia.ekosdk.internal.api.mapper.EkoFollowListPersister
import com.syvavia.ekosdk.internal.api.mapper.EkoUserListPersister
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.data.model.EkoUserFollowStatusEntity
import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator
import com.syvavia.ekosdk.internal.mediator.DynamicQueryStreamMediator
import com.syvavia.ekosdk.internal.token.DynamicQueryStreamQueryToken
import com.syvavia.ekosdk.internal.token.QueryStreamQueryToken
import io.reactivex.Completable
import io.reactivex.Single

/**
 * Pages one follow list of a user (the current user's own list when it is their id): what
 * FollowerMediator and FollowingMediator share; each names its list's requests.
 */
internal abstract class FollowListMediator(
    protected val userId: String,
    protected val filter: AmityFollowStatusFilter,
    keyCreator: DynamicQueryStreamKeyCreator
) : DynamicQueryStreamMediator<EkoUserFollowStatusEntity, EkoFollowQueryDto, AmityFollowRelationship>(
    EkoUserFollowStatusEntity.NONCE,
    keyCreator
) {

    /** The current user's own list. */
    protected abstract fun FollowRemoteDataStore.mine(limit: Int?, token: String?): io.reactivex.rxjava3.core.Single<EkoFollowQueryDto>

    /** Another user's list. */
    protected abstract fun FollowRemoteDataStore.theirs(limit: Int?, token: String?): io.reactivex.rxjava3.core.Single<EkoFollowQueryDto>

    /**
     * The first page is requested by limit alone and later pages by token alone; request()
     * receives null for whichever one is unused.
     */
    override fun getFirstPageRequest(pageSize: Int): Single<EkoFollowQueryDto> = request(pageSize, null)

    override fun getFetchByTokenRequest(token: String): Single<EkoFollowQueryDto> = request(null, token)

    /**
     * The writes run only when the Completable is subscribed. An exception from either persister
     * fails the Completable.
     */
    override fun persistResponse(dto: EkoFollowQueryDto): Completable = Completable.fromAction {
        // Writes a page's users and follows in one runInTransaction call, users first.
        UserDatabase.get().runInTransaction {
            EkoUserListPersister.persist(dto.users)
            EkoFollowListPersister.persist(dto.follows)
        }
    }

    /**
     * Each id joins the follow's from and to with "_". For example, from "u1" to "u2" gives
     * "u1_u2".
     */
    override fun convertResponseToQueryToken(dto: EkoFollowQueryDto): QueryStreamQueryToken =
        DynamicQueryStreamQueryToken(
            dynamicQueryStreamKeyCreator,
            dto.paging?.next,
            dto.paging?.previous,
            dto.follows.map { it.from + "_" + it.to }
        )

    /**
     * Compares userId with AmityCoreClient.getUserId() on every request, so the endpoint matches
     * whoever is signed in when each page is fetched. toV2 converts the Single from whichever
     * branch was taken.
     */
    private fun request(limit: Int?, token: String?): Single<EkoFollowQueryDto> {
        val remote = FollowRemoteDataStore()
        return if (userId == AmityCoreClient.getUserId()) {
            remote.mine(limit, token)
        } else {
            remote.theirs(limit, token)
        }.toV2()
    }
}
