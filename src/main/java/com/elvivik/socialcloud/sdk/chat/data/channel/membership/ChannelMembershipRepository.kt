/*
 * Routes channel membership reads and writes between a remote data store, a local store and paging
 * helpers. Most writes call ChannelMembershipRemoteDataStore and then pass the returned
 * ChannelMembershipQueryDto to ChannelMembershipQueryPersister, so the local store reflects the
 * server's answer before the returned stream completes. Adding or removing members also re-reads
 * the channel through ChannelRepository, while mute calls only reach the remote store. Reads come
 * from local data as a single observed member, a PagedList with a boundary callback, or PagingData
 * built from a mediator plus a local paging source. Each call creates fresh store, mapper and
 * persister objects, and the repository keeps no state between calls.
 */
package com.elvivik.socialcloud.sdk.chat.data.channel.membership

import androidx.paging.PagedList
import androidx.paging.PagingConfig
import androidx.paging.PagingData

import com.elvivik.socialcloud.sdk.chat.channel.AmityChannel
import com.elvivik.socialcloud.sdk.chat.channel.AmityChannelMember
import com.elvivik.socialcloud.sdk.chat.channel.AmityChannelMembershipPrivileges
import com.elvivik.socialcloud.sdk.chat.channel.AmityChannelMembershipSortOption
import com.elvivik.socialcloud.sdk.chat.data.channel.ChannelRepository
import com.elvivik.socialcloud.sdk.chat.data.channel.membership.paging.ChannelMemberSearchMediator
import com.elvivik.socialcloud.sdk.chat.data.channel.membership.paging.ChannelMembershipMediator
import com.elvivik.socialcloud.sdk.core.permission.AmityRoles
import com.elvivik.socialcloud.sdk.core.user.AmityMembershipType
import com.syvavia.core.utils.toV3
import com.syvavia.ekosdk.EkoObjectRepository
import com.syvavia.ekosdk.internal.api.dto.ChannelMembershipQueryDto
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.data.boundarycallback.EkoChannelMembershipBoundaryCallback
import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator
import com.syvavia.ekosdk.internal.paging.DynamicQueryStreamPagerCreator

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single

import org.joda.time.Duration

internal class ChannelMembershipRepository : EkoObjectRepository() {

    /**
     * Emits again whenever the stored membership row changes, with each row converted to the
     * public model by ChannelMembershipModelMapper.
     */
    fun observeChannelMember(channelId: String, userId: String): Flowable<AmityChannelMember> {
        return ChannelMembershipLocalDataStore().observeChannelMember(channelId, userId)
                .map { ChannelMembershipModelMapper().map(it) }
    }

    /**
     * The server answer is persisted first and the channel is then re-read, so callers get the
     * channel after the local membership data has been updated.
     */
    fun addChannelMembers(channelId: String, userIds: List<String>): Single<AmityChannel> {
        return ChannelMembershipRemoteDataStore()
                .addChannelMembers(channelId, userIds)
                .flatMap { persistAndReturnChannel(it) }
    }

    fun removeChannelMembers(channelId: String, userIds: List<String>): Single<AmityChannel> {
        return ChannelMembershipRemoteDataStore()
                .removeChannelMembers(channelId, userIds)
                .flatMap { persistAndReturnChannel(it) }
    }

    fun getChannelMembershipPagedList(channelId: String, memberships: List<AmityMembershipType>, isMuted: Boolean?,
                                      roles: AmityRoles, sortOption: AmityChannelMembershipSortOption): Flowable<PagedList<AmityChannelMember>> {
        // The DAO filters on the API key strings of the membership types, so the enum values are
        // converted here. Each row goes through ChannelMembershipComposerFunction before it
        // reaches the PagedList.
        val dbMembership = UserDatabase.get().channelMembershipDao()
                .getDataSource(channelId = channelId, role = roles, memberships = memberships.map { it.apiKey }, isMuted = isMuted, sortOption = sortOption)
                .map(ChannelMembershipComposerFunction())
        // The boundary callback gets the same channel, filters, sort option and page size as the
        // DAO query above.
        val boundaryCallback = EkoChannelMembershipBoundaryCallback(channelId, memberships, isMuted, roles, sortOption, getDefaultPageSize())
        return dbMembership.createRxCollectionWithBoundaryCallback(boundaryCallback).toV3()
    }

    fun getChannelMembershipPagingData(channelId: String, memberships: List<AmityMembershipType>, isMuted: Boolean?, roles: AmityRoles, sortOption: AmityChannelMembershipSortOption): Flowable<PagingData<AmityChannelMember>> {
        // Placeholders are enabled, and the factory lambda builds a new local PagingSource on each
        // call, because a Paging 3 source cannot be reused once it is invalidated.
        val pagerCreator = DynamicQueryStreamPagerCreator(
                pagingConfig = PagingConfig(getDefaultPageSize(), enablePlaceholders = true),
                mediator = ChannelMembershipMediator(channelId, memberships, isMuted, roles, sortOption),
                pagingSourceFactory = { ChannelMembershipLocalDataStore().getChannelMembershipPagingSource(channelId, memberships, isMuted, roles, sortOption) },
                mapper = ChannelMembershipModelMapper()
        )
        return pagerCreator.create().toV3()
    }

    /**
     * Search takes no sort option. The keyword and filters go to both the mediator and the local
     * search source, so both work on the same member set.
     */
    fun searchChannelMembershipPagingData(channelId: String, memberships: List<AmityMembershipType>, isMuted: Boolean?, roles: AmityRoles, keyword: String): Flowable<PagingData<AmityChannelMember>> {
        val pagerCreator = DynamicQueryStreamPagerCreator(
                pagingConfig = PagingConfig(getDefaultPageSize(), enablePlaceholders = true),
                mediator = ChannelMemberSearchMediator(channelId, keyword, memberships, isMuted, roles),
                pagingSourceFactory = {
                    ChannelMembershipLocalDataStore().getChannelMemberSearchPagingSource(channelId, keyword, memberships, isMuted, roles)
                },
                mapper = ChannelMembershipModelMapper()
        )
        return pagerCreator.create().toV3()
    }

    /**
     * Completes only after the memberships returned by the server have been written locally. The
     * same persist step follows the unassign, ban and unban calls below.
     */
    fun assignChannelRole(channelId: String, role: String, userIds: List<String>): Completable {
        return ChannelMembershipRemoteDataStore()
                .assignChannelRole(channelId, role, userIds)
                .flatMapCompletable { persistChannelMemberships(it) }
    }

    fun unassignChannelRole(channelId: String, role: String, userIds: List<String>): Completable {
        return ChannelMembershipRemoteDataStore()
                .unassignChannelRole(channelId, role, userIds)
                .flatMapCompletable { persistChannelMemberships(it) }
    }

    fun banChannelUsers(channelId: String, userIds: List<String>): Completable {
        return ChannelMembershipRemoteDataStore()
                .banChannelMembers(channelId, userIds)
                .flatMapCompletable { persistChannelMemberships(it) }
    }

    fun unbanChannelUsers(channelId: String, userIds: List<String>): Completable {
        return ChannelMembershipRemoteDataStore()
                .unbanChannelMembers(channelId, userIds)
                .flatMapCompletable { persistChannelMemberships(it) }
    }

    /**
     * Unlike the role and ban calls, nothing returned here is persisted locally, and the
     * Completable finishes when the remote call does.
     */
    fun muteChannelUsers(channelId: String, timeout: Duration, userIds: List<String>): Completable {
        return ChannelMembershipRemoteDataStore().muteChannelMembers(channelId, timeout, userIds)
    }

    // Unmuting is a mute with a zero timeout
    fun unmuteChannelUsers(channelId: String, userIds: List<String>): Completable {
        return muteChannelUsers(channelId, Duration.ZERO, userIds)
    }

    fun muteChannel(channelId: String, timeout: Duration): Completable {
        return ChannelMembershipRemoteDataStore().muteChannel(channelId, timeout)
    }

    fun unmuteChannel(channelId: String): Completable {
        // Uses the same zero-timeout convention as unmuteChannelUsers, applied to the whole
        // channel.
        return muteChannel(channelId, Duration.ZERO)
    }

    fun handleMembershipBanned(channelId: String, userId: String): Completable {
        // fromAction defers the local update until subscription, so nothing changes unless the
        // Completable is subscribed.
        return Completable.fromAction {
            ChannelMembershipLocalDataStore().handleMembershipBanned(channelId, userId)
        }
    }

    fun getPrivileges(channelId: String): Single<AmityChannelMembershipPrivileges> {
        // Only the results field of the response is passed on.
        return ChannelMembershipRemoteDataStore().getPrivileges(channelId).map { it.results }
    }

    fun getLatestChannel(channelId: String, roles: AmityRoles, memberships: List<AmityMembershipType>, isMuted: Boolean?, dynamicQueryStreamKeyCreator: DynamicQueryStreamKeyCreator, nonce:Int): Flowable<AmityChannelMember> {
        // The key creator and nonce are passed unchanged to the local store. Each emitted row is
        // mapped to the public member model.
        return ChannelMembershipLocalDataStore().getLatestChannel(channelId, memberships, isMuted, roles, dynamicQueryStreamKeyCreator, nonce)
                .map { ChannelMembershipModelMapper().map(it) }
    }

    internal fun persistChannelMemberships(dto: ChannelMembershipQueryDto): Completable {
        return ChannelMembershipQueryPersister().persist(dto)
    }

    internal fun persistAndReturnChannel(dto: ChannelMembershipQueryDto): Single<AmityChannel> {
        // The channel id comes from the first channel in the response. An empty channelDtoList
        // makes first() throw before anything is persisted.
        val channelId = dto.channelDtoList.first().channelId
        // andThen subscribes to getChannel only after persistence completes, so the read sees the
        // updated memberships.
        return persistChannelMemberships(dto)
                .andThen(ChannelRepository().getChannel(channelId))
    }

    private fun getDefaultPageSize(): Int {
        // Shared by the PagedList boundary callback and both PagingConfig instances, so every
        // paging path loads 15 members per page.
        return 15
    }
}
