/*
 * Keeps the signed-in user's follow counts and follow relationships in a local cache, and changes
 * follow state through a remote store. Reads stream from the local data store, and remote
 * responses are written back through FollowQueryPersister, so updated rows reach those streams.
 * Accept, decline, remove and unfollow all set a local status first and then call the server. On
 * success they adjust the cached counts; on failure they restore a status chosen by the error.
 * Lists come in two forms: legacy PagedList with a boundary callback, and Paging 3 PagingData with
 * a remote mediator. No state is held in fields; each call builds fresh data-store and helper
 * instances.
 */
package com.elvivik.socialcloud.sdk.core.data.follow

import androidx.paging.PagedList
import androidx.paging.PagingConfig
import androidx.paging.PagingData

import com.elvivik.socialcloud.sdk.AmityCoreClient
import com.elvivik.socialcloud.sdk.common.ModelMapper
import com.elvivik.socialcloud.sdk.core.data.follow.info.MyFollowInfoModelMapper
import com.elvivik.socialcloud.sdk.core.error.AmityError
import com.elvivik.socialcloud.sdk.core.user.AmityFollowRelationship
import com.elvivik.socialcloud.sdk.core.user.AmityFollowStatus
import com.elvivik.socialcloud.sdk.core.user.AmityFollowStatusFilter
import com.elvivik.socialcloud.sdk.core.user.AmityMyFollowInfo
import com.elvivik.socialcloud.sdk.core.user.AmityUserFollowInfo
import com.elvivik.socialcloud.sdk.social.data.follow.FollowRelationshipModelMapper
import com.syvavia.core.utils.toV3
import com.syvavia.ekosdk.AmityObjectRepository
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.data.boundarycallback.FollowersBoundaryCallback
import com.syvavia.ekosdk.internal.data.boundarycallback.FollowingsBoundaryCallback
import com.syvavia.ekosdk.internal.data.model.EkoFollowCountEntity
import com.syvavia.ekosdk.internal.paging.DynamicQueryStreamPagerCreator
import com.syvavia.ekosdk.internal.repository.user.FollowerMediator
import com.syvavia.ekosdk.internal.repository.user.FollowingMediator
import com.syvavia.ekosdk.internal.repository.user.helper.MapToUserFollowStatusModelHelper
import com.syvavia.ekosdk.internal.repository.user.helper.UserRepositoryHelper

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single

/**
 * Object repository keyed by user id, whose cached row is the follow-count entity and whose public
 * model is AmityMyFollowInfo, converted by mapper().
 */
class FollowRepository : AmityObjectRepository<EkoFollowCountEntity, AmityMyFollowInfo>() {
    /**
     * The remote call takes no id, so the refresh always fetches the signed-in user's follow info,
     * whatever objectId is. It completes once the response has been persisted.
     */
    override fun fetchAndSave(objectId: String): Completable {
        return FollowRemoteDataStore()
                .getMyFollowInfo()
                .flatMapCompletable { followCountDto ->
                    FollowQueryPersister()
                            .persist(followCountDto)
                }
    }

    override fun queryFromCache(objectId: String): EkoFollowCountEntity? {
        return FollowLocalDataStore().getFollowCount(objectId)
    }

    override fun mapper(): ModelMapper<EkoFollowCountEntity, AmityMyFollowInfo> {
        return MyFollowInfoModelMapper()
    }

    override fun observeFromCache(objectId: String): Flowable<EkoFollowCountEntity> {
        return FollowLocalDataStore().observeFollowCount(objectId)
    }

    /**
     * The cached pair is the relationship from the signed-in user to userId, plus userId's own
     * follow counts.
     */
    fun getUserFollowInfo(userId: String): Flowable<AmityUserFollowInfo> {
        // combineLatest emits only after both local streams have emitted at least once. After that
        // it emits again whenever either side changes, pairing the newest relationship with the
        // newest counts.
        return Flowable.combineLatest(
                FollowLocalDataStore().observeUserFollow(AmityCoreClient.getUserId(), userId),
                FollowLocalDataStore().observeFollowCount(userId)
        ) { userFollow, followCount ->
            val follow = UserRepositoryHelper().attachDataAndMapToExternal(userFollow)
            UserRepositoryHelper().attachUserFollowInfoDataAndMapToExternal(follow, followCount)
        }.mergeWith(
                FollowRemoteDataStore().getUserFollowInfo(userId)
                        .flatMapCompletable { followInfoDto ->
                            FollowQueryPersister().persist(followInfoDto)
                        }
        )
    }

    /**
     * Persists the server response before reading the result, so local streams reflect the new
     * relationship by the time the Single succeeds.
     */
    fun requestFollow(userId: String): Single<AmityFollowStatus> {
        return FollowRemoteDataStore()
                .requestFollow(userId)
                .map { followReponseDto ->
                    FollowQueryPersister().persist(followReponseDto)
                    // Only the first entry of follows decides the returned status. If the list is
                    // empty, first() throws and the Single fails with NoSuchElementException.
                    AmityFollowStatus.enumOf(followReponseDto.follows.first().status)
                }
    }

    /**
     * Local ACCEPTED is written first, and concatWith subscribes to the remote call only after
     * that write completes. The doOnError below is attached to the remote chain only, so an
     * exception from the local write is not rolled back. doOnError does not swallow the error, so
     * subscribers still receive it after the rollback.
     */
    fun acceptFollow(userId: String): Completable {
        return Completable
                .fromAction {
                    // local status is updated first and rolled back on error
                    FollowLocalDataStore().updateFollower(userId, AmityFollowStatus.ACCEPTED)
                }
                .concatWith(
                        FollowRemoteDataStore()
                                .acceptFollow(userId)
                                .flatMapCompletable {
                                    FollowLocalDataStore().run {
                                        val currentUserId = AmityCoreClient.getUserId()
                                        val followCount = getFollowCountByIdNow(currentUserId)
                                        // Counts are changed only when cached and non-negative; a
                                        // null count is left alone. Example: followerCount 4 and
                                        // pendingCount 2 become 5 and 1.
                                        if (followCount.followerCount != null && followCount.followerCount!! >= 0) {
                                            updateFollowerCount(currentUserId, followCount.followerCount!! + 1)
                                        }
                                        if (followCount.pendingCount != null && followCount.pendingCount!! >= 0) {
                                            updatePendingCount(currentUserId, followCount.pendingCount!! - 1)
                                        }
                                    }
                                    Completable.complete()
                                }.doOnError {
                                    // ITEM_NOT_FOUND means the request no longer exists, so NONE
                                    // is kept. Any other error restores PENDING, the state an
                                    // unaccepted request had before the optimistic write.
                                    when (AmityError.from(it)) {
                                        AmityError.ITEM_NOT_FOUND -> FollowLocalDataStore().updateFollower(userId, AmityFollowStatus.NONE)
                                        else -> FollowLocalDataStore().updateFollower(userId, AmityFollowStatus.PENDING)
                                    }
                                }

                )
    }

    /**
     * Same optimistic pattern as acceptFollow, but only the pending count changes. The follower
     * count is untouched because the request never became a follower.
     */
    fun declineFollow(userId: String): Completable {
        return Completable
                .fromAction {
                    FollowLocalDataStore().updateFollower(userId, AmityFollowStatus.NONE)
                }
                .concatWith(
                        FollowRemoteDataStore()
                                .declineFollow(userId)
                                .flatMapCompletable {
                                    FollowLocalDataStore().run {
                                        val currentUserId = AmityCoreClient.getUserId()
                                        val followCount = getFollowCountByIdNow(currentUserId)
                                        // Example: pendingCount 3 becomes 2. A null or negative
                                        // count is skipped.
                                        if (followCount.pendingCount != null && followCount.pendingCount!! >= 0) {
                                            updatePendingCount(currentUserId, followCount.pendingCount!! - 1)
                                        }
                                    }
                                    Completable.complete()
                                }.doOnError {
                                    // Rollback restores PENDING because declining starts from an
                                    // open request; ITEM_NOT_FOUND leaves NONE in place.
                                    when (AmityError.from(it)) {
                                        AmityError.ITEM_NOT_FOUND -> FollowLocalDataStore().updateFollower(userId, AmityFollowStatus.NONE)
                                        else -> FollowLocalDataStore().updateFollower(userId, AmityFollowStatus.PENDING)
                                    }
                                }
                )
    }

    /**
     * Removal goes through the same remote declineFollow call as declineFollow. The differences
     * are that the follower count, not the pending count, is decremented, and that the rollback
     * state is ACCEPTED.
     */
    fun removeFollower(userId: String): Completable {
        return Completable
                .fromAction {
                    FollowLocalDataStore().updateFollower(userId, AmityFollowStatus.NONE)
                }
                .concatWith(
                        FollowRemoteDataStore()
                                .declineFollow(userId)
                                .flatMapCompletable {
                                    FollowLocalDataStore().run {
                                        val currentUserId = AmityCoreClient.getUserId()
                                        val followCount = getFollowCountByIdNow(currentUserId)
                                        // Example: followerCount 10 becomes 9. A null or negative
                                        // count is skipped.
                                        if (followCount.followerCount != null && followCount.followerCount!! >= 0) {
                                            updateFollowerCount(currentUserId, followCount.followerCount!! - 1)
                                        }
                                    }
                                    Completable.complete()
                                }.doOnError {
                                    // On a non-not-found error the follower goes back to ACCEPTED,
                                    // the relationship that existed before removal.
                                    when (AmityError.from(it)) {
                                        AmityError.ITEM_NOT_FOUND -> FollowLocalDataStore().updateFollower(userId, AmityFollowStatus.NONE)
                                        else -> FollowLocalDataStore().updateFollower(userId, AmityFollowStatus.ACCEPTED)
                                    }
                                }
                )
    }

    /**
     * Mirrors removeFollower on the following side: the relationship row is written through
     * updateFollowing, and the following count is adjusted instead of the follower count.
     */
    fun unfollow(userId: String): Completable {
        return Completable
                .fromAction {
                    FollowLocalDataStore().updateFollowing(userId, AmityFollowStatus.NONE)
                }
                .concatWith(
                        FollowRemoteDataStore()
                                .unfollow(userId)
                                .flatMapCompletable {
                                    FollowLocalDataStore().run {
                                        // The following count is read and written under
                                        // AmityCoreClient.getUserId(), not the given userId.
                                        val currentUserId = AmityCoreClient.getUserId()
                                        val followCount = getFollowCountByIdNow(currentUserId)
                                        // Example: followingCount 7 becomes 6. A null or negative
                                        // count is skipped.
                                        if (followCount.followingCount != null && followCount.followingCount!! >= 0) {
                                            updateFollowingCount(currentUserId, followCount.followingCount!! - 1)
                                        }
                                    }
                                    Completable.complete()
                                }.doOnError {
                                    // ITEM_NOT_FOUND keeps NONE because there is nothing left to
                                    // restore; other errors restore ACCEPTED.
                                    when (AmityError.from(it)) {
                                        AmityError.ITEM_NOT_FOUND -> FollowLocalDataStore().updateFollowing(userId, AmityFollowStatus.NONE)
                                        else -> FollowLocalDataStore().updateFollowing(userId, AmityFollowStatus.ACCEPTED)
                                    }
                                }
                )
    }

    /**
     * Legacy paging path. The Room data-source factory reads cached rows, and its entities are
     * mapped to the public model. The boundary callback requests further remote pages of
     * getDefaultPageSize() items when the cached list runs out.
     */
    fun getFollowingsPagedList(userId: String, filter: AmityFollowStatusFilter): Flowable<PagedList<AmityFollowRelationship>> {
        val dataSourceFactory = UserDatabase
                .get()
                .followDao()
                .getFollowingsDataSource(userId, filter)
        val boundaryCallback = FollowingsBoundaryCallback(userId, filter, getDefaultPageSize())
        return dataSourceFactory
                .map(MapToUserFollowStatusModelHelper())
                .createRxCollectionWithBoundaryCallback(boundaryCallback)
                .toV3()
    }

    fun getFollowingsPagingData(userId: String, filter: AmityFollowStatusFilter): Flowable<PagingData<AmityFollowRelationship>> {
        // Placeholders are off, so pages hold only loaded items and no null slots for unloaded
        // positions.
        val config = PagingConfig(
                pageSize = getDefaultPageSize(),
                enablePlaceholders = false
        )
        // The mediator loads remote pages into the cache, and the paging source reads them back
        // from the database.
        val mediator = FollowingMediator(
                userId = userId,
                filter = filter
        )
        // A factory rather than one instance: Paging 3 needs a new PagingSource each time the
        // previous one is invalidated, such as after the mediator writes new rows.
        val dbQuery = {
            FollowLocalDataStore().getFollowingsPagingSource(userId, filter)
        }
        val mapper = FollowRelationshipModelMapper()
        return DynamicQueryStreamPagerCreator(
                pagingConfig = config,
                mediator = mediator,
                pagingSourceFactory = dbQuery,
                mapper = mapper
        ).create().toV3()
    }

    /**
     * Followers counterpart of getFollowingsPagedList, with the same mapping and page size but the
     * followers query and boundary callback.
     */
    fun getFollowersPagedList(userId: String, filter: AmityFollowStatusFilter): Flowable<PagedList<AmityFollowRelationship>> {
        val dataSourceFactory = UserDatabase
                .get()
                .followDao()
                .getFollowersDataSource(userId, filter)
        val boundaryCallback = FollowersBoundaryCallback(userId, filter, getDefaultPageSize())
        return dataSourceFactory
                .map(MapToUserFollowStatusModelHelper())
                .createRxCollectionWithBoundaryCallback(boundaryCallback)
                .toV3()
    }

    /**
     * Followers counterpart of getFollowingsPagingData: the same config and per-invalidation
     * source factory, with FollowerMediator loading remote pages.
     */
    fun getFollowersPagingData(userId: String, filter: AmityFollowStatusFilter): Flowable<PagingData<AmityFollowRelationship>> {
        val config = PagingConfig(
                pageSize = getDefaultPageSize(),
                enablePlaceholders = false
        )
        val mediator = FollowerMediator(
                userId = userId,
                filter = filter
        )
        val dbQuery = {
            FollowLocalDataStore().getFollowersPagingSource(userId, filter)
        }
        val mapper = FollowRelationshipModelMapper()
        return DynamicQueryStreamPagerCreator(
                pagingConfig = config,
                mediator = mediator,
                pagingSourceFactory = dbQuery,
                mapper = mapper
        ).create().toV3()
    }

    fun getLatestFollowing(userId: String, filter: AmityFollowStatusFilter): Flowable<AmityFollowRelationship> {
        // Reads only the local cache, with no remote call. Each emitted entity is mapped to the
        // public relationship model.
        return FollowLocalDataStore().getLatestFollowing(userId, filter)
                .map {
                    FollowRelationshipModelMapper().map(it)
                }
    }

    fun getLatestFollower(userId: String, filter: AmityFollowStatusFilter): Flowable<AmityFollowRelationship> {
        // Followers counterpart of getLatestFollowing, also reading only the local cache.
        return FollowLocalDataStore().getLatestFollower(userId, filter)
                .map {
                    FollowRelationshipModelMapper().map(it)
                }
    }

    /**
     * One page size, 15, is shared by both paging paths and by the boundary callbacks, so every
     * request asks for 15 items per page.
     */
    private fun getDefaultPageSize() = 15
}
