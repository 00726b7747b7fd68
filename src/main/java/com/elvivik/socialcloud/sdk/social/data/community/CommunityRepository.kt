/*
 * Serves community data by combining server calls with a local database. Writes such as create,
 * update, join, leave and delete go to the server first, and each response is saved through
 * CommunityQueryPersister before anything is read back. Reads come from the local store and are
 * mapped into AmityCommunity models, so callers see what was saved rather than the raw server
 * payload. There are two list paths: a PagedList path driven by a boundary callback, and a Paging
 * 3 path driven by a Pager with a remote mediator. The overrides supply the single-object fetch,
 * cache and observe hooks that AmityObjectRepository uses.
 */
package com.elvivik.socialcloud.sdk.social.data.community

import androidx.paging.DataSource
import androidx.paging.PagedList
import androidx.paging.ExperimentalPagingApi
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.map
import androidx.paging.rxjava3.PagingRx

import com.elvivik.socialcloud.sdk.common.ModelMapper
import com.elvivik.socialcloud.sdk.core.error.AmityError
import com.elvivik.socialcloud.sdk.core.error.AmityException
import com.elvivik.socialcloud.sdk.infra.retrofit.request.QueryOptionsRequestParams
import com.elvivik.socialcloud.sdk.social.community.AmityCommunity
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityFilter
import com.elvivik.socialcloud.sdk.social.community.AmityCommunitySortOption
import com.elvivik.socialcloud.sdk.social.domain.community.CommunityComposerUseCase
import com.elvivik.socialcloud.sdk.social.feed.AmityFeedType
import com.syvavia.core.utils.toV3
import com.syvavia.ekosdk.AmityObjectRepository
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.data.boundarycallback.EkoCommunityBoundaryCallback
import com.syvavia.ekosdk.internal.entity.CommunityEntity
import com.syvavia.ekosdk.internal.repository.community.CommunityPageKeyedRxRemoteMediator
import com.google.gson.JsonObject

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.Executors

class CommunityRepository : AmityObjectRepository<CommunityEntity, AmityCommunity>() {

    fun getCommunityCollection(
        keyword: String,
        categoryId: String,
        filter: AmityCommunityFilter,
        sortBy: AmityCommunitySortOption,
        isDeleted: Boolean?
    ): Flowable<PagedList<AmityCommunity>> {
        // Each entity is mapped to a model first and then passed through CommunityComposerUseCase,
        // which takes the mapped model. The composer step therefore has to stay after the mapper.
        val factory =
            getFactory(keyword, categoryId, filter, sortBy, isDeleted)
                .map { CommunityModelMapper().map(it) }
                .map { CommunityComposerUseCase().execute(it) }

        val prefetchSubject = PublishSubject.create<Boolean>()
        // The callback gets the same keyword, category, filter, sort and deleted flag as the local
        // factory, plus the page size of 15. This keeps the pages it loads from the server in line
        // with the rows the factory queries.
        val boundaryCallback = EkoCommunityBoundaryCallback(keyword, categoryId, filter, sortBy, isDeleted, getDefaultPageSize(), prefetchSubject)
        // the boundary callback also acts as the item mapper of the factory
        return createRxCollectionWithBoundaryCallback(factory.map(boundaryCallback), boundaryCallback).toV3()
    }

    /**
     * The Paging 3 variant reads pages from the local community paging source. The remote mediator
     * receives the same query parameters and the query token DAO.
     */
    @OptIn(ExperimentalPagingApi::class)
    fun getCommunityPagingData(
        keyword: String,
        categoryId: String,
        filter: AmityCommunityFilter,
        sortBy: AmityCommunitySortOption,
        isDeleted: Boolean?
    ): Flowable<PagingData<AmityCommunity>> {
        val pageSize = getDefaultPageSize()
        // With placeholders disabled, each emitted page holds only loaded items, requested 15 at a
        // time.
        val config = PagingConfig(pageSize = pageSize, enablePlaceholders = false)
        val tokenDao = UserDatabase.get().queryTokenDao()

        // Pager calls pagingSourceFactory again on every invalidation, so the lambda must build a
        // new paging source each time instead of reusing one.
        val pager = Pager(
            config = config,
            remoteMediator = CommunityPageKeyedRxRemoteMediator(
                keyword, categoryId, filter, sortBy, isDeleted, tokenDao
            ),
            pagingSourceFactory = {
                CommunityLocalDataStore().getCommunityPagingSource(
                    keyword, categoryId, filter, sortBy, isDeleted
                )
            }
        )
        val flowable = PagingRx.getFlowable(pager)
        // Both mapping steps run on pagingMapExecutor. It is a single thread shared through the
        // companion object, so mapping work from every collection built here is done one item at a
        // time.
        return flowable.map { pagingData ->
            pagingData.map(pagingMapExecutor) { CommunityModelMapper().map(it) }
                .map(pagingMapExecutor) { CommunityComposerUseCase().execute(it) }
        }
    }

    /**
     * Asks the server for up to 15 recommended communities and saves the response. It then reads
     * the saved rows for the returned ids from the local store, so the models reflect what was
     * persisted.
     */
    fun getRecommendedCommunities(): Flowable<List<AmityCommunity>> {
        return CommunityRemoteDataStore().getRecommendedCommunities(
            QueryOptionsRequestParams(RECOMMENDED_COMMUNITY_PAGE_SIZE)
        ).flatMap { response ->
            CommunityQueryPersister().persist(response)
                .andThen(Single.just(response)
                    .map {
                        // This step expects a non-null communities list and a non-null id on every
                        // entry. A null throws NullPointerException inside map, which ends the
                        // stream with an error.
                        it.communities!!.map { it.communityId!! }
                    }
                )
        }.flatMapPublisher { communityIds ->
            CommunityLocalDataStore().getCommunities(communityIds).map {
                it.map {
                    CommunityModelMapper().map(it)
                }
            }
        }
    }

    /**
     * Follows the same fetch, persist and read-by-id sequence as getRecommendedCommunities, but
     * uses the trending endpoint with a page size of 15.
     */
    fun getTrendingCommunities(): Flowable<List<AmityCommunity>> {
        return CommunityRemoteDataStore().getTrendingCommunities(
            QueryOptionsRequestParams(TREDNING_COMMUNITY_PAGE_SIZE)
        ).flatMap { response ->
            CommunityQueryPersister().persist(response)
                .andThen(Single.just(response)
                    .map {
                        it.communities!!.map { it.communityId!! }
                    }
                )
        }.flatMapPublisher { communityIds ->
            CommunityLocalDataStore().getCommunities(communityIds).map {
                it.map {
                    CommunityModelMapper().map(it)
                }
            }
        }
    }

    /**
     * Picks the DAO query for the legacy path. The filter decides between member, non-member and
     * all communities, and a null or empty categoryId drops the category condition. For example,
     * MEMBER with categoryId "" uses getAllByKeywordForMember, and any filter other than MEMBER or
     * NOT_MEMBER falls to the keyword or category queries without a membership condition.
     */
    private fun getFactory(
        keyword: String,
        categoryId: String,
        filter: AmityCommunityFilter,
        sortBy: AmityCommunitySortOption,
        isDeleted: Boolean?
    ): DataSource.Factory<Int, CommunityEntity> {
        val communityDao = UserDatabase.get().communityDao()
        return when (filter) {
            AmityCommunityFilter.MEMBER -> {
                val dataSource = if (categoryId.isNullOrEmpty()) {
                    communityDao.getAllByKeywordForMember(keyword, sortBy, isDeleted)
                } else {
                    communityDao.getAllByCategoryIdForMember(
                        keyword,
                        categoryId,
                        sortBy,
                        isDeleted
                    )
                }
                dataSource
            }
            AmityCommunityFilter.NOT_MEMBER -> {
                return if (categoryId.isNullOrEmpty()) {
                    communityDao.getAllByKeywordForNonMember(keyword, sortBy, isDeleted)
                } else {
                    communityDao.getAllByCategoryIdForNonMember(
                        keyword,
                        categoryId,
                        sortBy,
                        isDeleted
                    )
                }
            }
            else -> {
                return if (categoryId.isNullOrEmpty()) {
                    communityDao.getAllByKeyword(keyword, sortBy, isDeleted)
                } else {
                    communityDao.getAllByCategoryId(keyword, categoryId, sortBy, isDeleted)
                }
            }
        }
    }

    /**
     * Creates the community on the server and saves the response. It then returns the model read
     * from the local store for the first community in that response.
     */
    fun createCommunity(
        displayName: String,
        description: String?,
        categoryIds: MutableList<String>?,
        isPublic: Boolean?,
        metadata: JsonObject?,
        userIds: MutableList<String>?,
        avatarFileId: String?,
        needApprovalOnPostCreation: Boolean?,
        onlyAdminCanPost: Boolean?
    ): Single<AmityCommunity> {
        return CommunityRemoteDataStore()
            .createCommunity(
                displayName, description, categoryIds, isPublic, metadata, userIds,
                avatarFileId, needApprovalOnPostCreation, onlyAdminCanPost
            )
            .flatMap { response ->
                val communityQueryPersister = CommunityQueryPersister()
                // andThen makes the local read wait until persist completes, so observeCommunity
                // finds the row that was just saved. firstOrError takes a single snapshot, and a
                // response with no community or no id fails with AmityError.UNKNOWN.
                communityQueryPersister
                    .persist(response)
                    .andThen(
                        response.communities.firstOrNull()?.communityId?.let { communityId ->
                            CommunityLocalDataStore()
                                .observeCommunity(communityId)
                                .firstOrError()
                                .map { CommunityModelMapper().map(it) }
                        } ?: Single.error(
                            AmityException.create("corrupted payload", null, AmityError.UNKNOWN)
                        )
                    )
            }
    }

    /**
     * Uses the same server, persist and local read sequence as createCommunity. The result is the
     * locally stored row after the update has been saved.
     */
    fun updateCommunity(
        communityId: String,
        displayName: String?,
        description: String?,
        categoryIds: MutableList<String>?,
        isPublic: Boolean?,
        metadata: JsonObject?,
        avatarFileId: String?,
        needApprovalOnPostCreation: Boolean?,
        onlyAdminCanPost: Boolean?
    ): Single<AmityCommunity> {
        return CommunityRemoteDataStore()
            .updateCommunity(
                communityId, displayName, description, categoryIds, isPublic, metadata,
                avatarFileId, needApprovalOnPostCreation, onlyAdminCanPost
            )
            .flatMap { response ->
                val communityQueryPersister = CommunityQueryPersister()
                communityQueryPersister
                    .persist(response)
                    .andThen(
                        response.communities.firstOrNull()?.communityId?.let { communityId ->
                            CommunityLocalDataStore()
                                .observeCommunity(communityId)
                                .firstOrError()
                                .map { CommunityModelMapper().map(it) }
                        } ?: Single.error(
                            AmityException.create("corrupted payload", null, AmityError.UNKNOWN)
                        )
                    )
            }
    }

    /**
     * A synchronous lookup in the local store only, with no network call. It returns null when the
     * community has not been stored.
     */
    fun getCommunityById(communityId: String): AmityCommunity? {
        return CommunityLocalDataStore().getCommunityById(communityId)?.let {
            CommunityModelMapper().map(it)
        }
    }

    /**
     * Saves the server response, so the local community row reflects the result of joining.
     */
    fun joinCommunity(communityId: String): Completable {
        return CommunityRemoteDataStore().joinCommunity(communityId)
            .flatMapCompletable {
                CommunityQueryPersister().persist(it)
            }
    }

    /**
     * Like joinCommunity: the server response is saved, so the local row reflects the result of
     * leaving.
     */
    fun leaveCommunity(communityId: String): Completable {
        return CommunityRemoteDataStore().leaveCommunity(communityId)
            .flatMapCompletable {
                CommunityQueryPersister().persist(it)
            }
    }

    fun deleteCommunity(communityId: String): Completable {
        return CommunityRemoteDataStore().deleteCommunity(communityId)
            .flatMapCompletable {
                // The local row is removed only when the server reports success. Otherwise the
                // Completable finishes without touching the cache.
                if (it.isSuccess)
                    CommunityLocalDataStore().deleteCommunity(communityId)
                else
                    Completable.complete()
            }
    }


    /**
     * Reads the post count for the target and feed type from the local store only.
     */
    fun getPostCount(targetId: String, feedType: AmityFeedType): Flowable<Int> {
        return CommunityLocalDataStore().getPostCount(targetId, feedType)
    }


    /**
     * The base repository's remote hook: it loads one community from the server and saves it,
     * completing once the save is done.
     */
    override fun fetchAndSave(objectId: String): Completable {
        return CommunityRemoteDataStore().getCommunity(objectId).flatMapCompletable {
            CommunityQueryPersister().persist(it)
        }
    }

    /**
     * The base repository's synchronous cache hook, backed by the same local lookup as
     * getCommunityById.
     */
    override fun queryFromCache(objectId: String): CommunityEntity? {
        return CommunityLocalDataStore().getCommunityById(objectId)
    }

    override fun mapper(): ModelMapper<CommunityEntity, AmityCommunity> {
        return CommunityModelMapper()
    }

    /**
     * The base repository's observe hook. It streams the stored entity from the local store, which
     * createCommunity and updateCommunity also read.
     */
    override fun observeFromCache(objectId: String): Flowable<CommunityEntity> {
        return CommunityLocalDataStore().observeCommunity(objectId)
    }

    /**
     * Page size used by both list paths: the boundary callback and PagingConfig each receive 15.
     */
    private fun getDefaultPageSize(): Int {
        return 15
    }

    companion object {
        private const val RECOMMENDED_COMMUNITY_PAGE_SIZE = 15
        private const val TREDNING_COMMUNITY_PAGE_SIZE = 15
        /**
         * A single thread created once for the whole process and shared by every
         * CommunityRepository instance.
         */
        private val pagingMapExecutor = Executors.newSingleThreadExecutor()
    }

}
