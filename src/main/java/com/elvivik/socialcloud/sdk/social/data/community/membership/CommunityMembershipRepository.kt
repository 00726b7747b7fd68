/*
 * Manages community membership: member changes go to the server, and reads come from the local
 * user database. Each mutation calls CommunityMembershipRemoteDataStore, then passes the response
 * to a new CommunityQueryPersister, so the returned Completable finishes only after the local
 * write. Reads never call the network directly. Paged reads get server pages through a boundary
 * callback or a remote mediator, which fill the database, while the list itself is always read
 * from the local DAO. Every paged query uses a page size of 15.
 */
package com.elvivik.socialcloud.sdk.social.data.community.membership

import androidx.paging.PagedList
import androidx.paging.ExperimentalPagingApi
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.map
import androidx.paging.rxjava3.PagingRx
import com.elvivik.socialcloud.sdk.core.permission.AmityRoles
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityMember
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityMembershipFilter
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityMembershipSortOption
import com.elvivik.socialcloud.sdk.social.data.community.CommunityQueryPersister
import com.elvivik.socialcloud.sdk.social.domain.community.member.CommunityMemberComposerUseCase
import com.syvavia.core.utils.toV3
import com.syvavia.ekosdk.EkoObjectRepository
import com.syvavia.ekosdk.community.membership.query.AmityCommunityMembership
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.data.boundarycallback.EkoCommunityMembershipBoundaryCallback
import com.syvavia.ekosdk.internal.paging.QueryStreamPagerCreator
import com.syvavia.ekosdk.internal.repository.community.CommunityMembershipMediator
import com.syvavia.ekosdk.internal.repository.community.SearchMembershipRxRemoteMediator
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable

class CommunityMembershipRepository : EkoObjectRepository() {

    /**
     * Add users to community.
     *
     * @param userIds the list of users to be added.
     */
    fun addUsers(communityId: String, userIds: MutableList<String>): Completable {
        // A new persister and remote store are made per call, so mutations share no state; if the
        // remote call fails, persist is never reached and the error passes through.
        val persister = CommunityQueryPersister()
        return CommunityMembershipRemoteDataStore().addUsers(communityId, userIds)
            .flatMapCompletable(persister::persist)
    }

    /**
     * Remove users from community.
     *
     * @param userIds the list of users to be removed.
     */
    fun removeUsers(communityId: String, userIds: MutableList<String>): Completable {
        // Removal uses the same remote-then-persist chain, so local data changes only after the
        // server accepts the request.
        val persister = CommunityQueryPersister()
        return CommunityMembershipRemoteDataStore().removeUsers(communityId, userIds)
            .flatMapCompletable(persister::persist)
    }

    /**
     *  Adds roles to users within a community
     *  @param roles Roles to add
     *  @param userIds User ids
     *
     */
    fun addRoles(communityId: String, roles: List<String>, userIds: MutableList<String>): Completable {
        // The same roles list is sent for every user in userIds, and the role change is persisted
        // before completion.
        val persister = CommunityQueryPersister()
        return CommunityMembershipRemoteDataStore().addRoles(communityId, roles, userIds)
            .flatMapCompletable(persister::persist)
    }

    /**
     *  Remove roles from users within a community
     *  @param roles Roles to remove
     *  @param userIds User ids
     *
     */
    fun removeRoles(communityId: String, roles: List<String>, userIds: MutableList<String>): Completable {
        val persister = CommunityQueryPersister()
        return CommunityMembershipRemoteDataStore().removeRoles(communityId, roles, userIds)
            .flatMapCompletable(persister::persist)
    }

    /**
     *  Ban specified users from the community
     *  @param userIds User ids
     *
     */
    fun banUsers(communityId: String, userIds: MutableList<String>): Completable {
        // Banning goes through the same chain; the local membership changes only through the
        // persisted server response.
        val persister = CommunityQueryPersister()
        return CommunityMembershipRemoteDataStore().banUsers(communityId, userIds)
            .flatMapCompletable(persister::persist)
    }

    /**
     *  Unban specified users from the community
     *  @param userIds User ids
     *
     */
    fun unbanUsers(communityId: String, userIds: MutableList<String>): Completable {
        val persister = CommunityQueryPersister()
        return CommunityMembershipRemoteDataStore().unbanUsers(communityId, userIds)
            .flatMapCompletable(persister::persist)
    }

    /**
     * Get membership data of given user id
     */
    fun getMembership(communityId: String, userId: String): AmityCommunityMember? {
        // Reads only the local database, so a member not yet synced gives null; the mapper runs
        // only when an entity exists.
        val entity = CommunityMembershipLocalDataStore().getMembership(communityId, userId)
        return entity?.let { CommunityMembershipModelMapper().map(it) }
    }

    /**
     * The opt-in is needed because RemoteMediator is an experimental Paging 3 API.
     */
    @OptIn(ExperimentalPagingApi::class)
    fun searchCommunityMembershipPagingData(
        communityId: String,
        roles: AmityRoles,
        communityMembership: List<AmityCommunityMembership>?,
        keyword: String
    ): Flowable<PagingData<AmityCommunityMember>> {
        // The mediator fetches pages into the database, and the paging source reads them back. The
        // factory is a lambda so that each invalidation after a mediator write can build a fresh
        // source with the same communityId, roles, membership and keyword.
        return PagingRx.getFlowable(
            Pager(
                PagingConfig(pageSize = getDefaultPageSize(), enablePlaceholders = false),
                remoteMediator = SearchMembershipRxRemoteMediator(
                    communityId,
                    roles,
                    communityMembership,
                    keyword,
                    UserDatabase.get().queryTokenDao()
                ),
                pagingSourceFactory = {
                    UserDatabase.get().communityMembersPagingDao().searchCommunityMembership(
                        communityId,
                        roles,
                        communityMembership,
                        keyword
                    )
                }
            )
        ).map {
            // The outer map transforms each PagingData emission; this inner map converts each
            // entity to an AmityCommunityMember.
            it.map { entity ->
                CommunityMembershipModelMapper().map(entity)
            }
        }
    }

    /**
     * Get the community membership collection for given community id
     */
    fun getCommunityMembershipCollection(
        communityId: String,
        roles: List<String>?,
        filter: AmityCommunityMembershipFilter,
        sortBy: AmityCommunityMembershipSortOption
    ): Flowable<PagedList<AmityCommunityMember>> {
        // A null roles list is passed straight to the DAO; filter.memberships stays in its raw
        // form here, unlike in getCommunityMembershipPagingData.
        val dataSource = UserDatabase.get().communityMembershipDao()
            .getMembers(communityId, roles, filter.memberships, sortBy)
        // The boundary callback asks the server for the next 15 members when the local list runs
        // out, using the same community, memberships, roles and sort key as the query.
        val boundaryCallback = EkoCommunityMembershipBoundaryCallback(
            communityId,
            filter.memberships,
            roles,
            sortBy.apiKey,
            getDefaultPageSize()
        )
        // Each row is mapped to a model and then passed through CommunityMemberComposerUseCase;
        // toV3 gives the RxJava 3 Flowable that the signature declares.
        return createRxCollectionWithBoundaryCallback(
            dataSource.map { member -> CommunityMembershipModelMapper().map(member) }
                .map { member -> CommunityMemberComposerUseCase().execute(member) },
            boundaryCallback
        ).toV3()
    }

    fun getCommunityMembershipPagingData(
        communityId: String,
        roles: List<String>?,
        filters: AmityCommunityMembershipFilter,
        sortBy: AmityCommunityMembershipSortOption
    ): Flowable<PagingData<AmityCommunityMember>> {
        // A null roles list becomes an empty AmityRoles, so the mediator and paging source always
        // get a non-null value.
        val amityRoles = roles?.let { AmityRoles(it) } ?: AmityRoles()
        // Filter memberships are converted from API keys to AmityCommunityMembership values, for
        // example a list of two keys gives two enum values.
        val membership =
            filters.memberships.map { AmityCommunityMembership.fromApiKey(it) }
        return QueryStreamPagerCreator(
            PagingConfig(pageSize = getDefaultPageSize(), enablePlaceholders = false),
            null,
            CommunityMembershipMediator(communityId, amityRoles, membership, sortBy),
            {
                // The local paging source takes sortBy.apiKey, while the mediator gets the whole
                // sortBy option.
                CommunityMembershipLocalDataStore().getMembershipPagingSource(
                    communityId,
                    amityRoles,
                    membership,
                    sortBy.apiKey
                )
            },
            CommunityMembershipModelMapper()
        ).create().toV3()
    }

    /**
     * Fifteen items per page, shared by all three paged queries and the boundary callback.
     */
    private fun getDefaultPageSize() = 15
}
