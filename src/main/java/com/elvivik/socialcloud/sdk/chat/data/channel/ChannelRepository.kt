/*
 * Manages channels by fetching or changing them through ChannelRemoteDataStore, persisting each
 * returned ChannelQueryDto with ChannelQueryPersister, and reading results back from local storage
 * as AmityChannel via ChannelModelMapper. Create, join and update all go through
 * persistAndReturnChannel: the remote call finishes, the DTO is stored, and only then is the
 * stored channel read back. Leave and fetch only persist and complete. Lists come through two
 * paging paths: a PagedList built from EkoChannelFactory with a boundary callback, and a
 * PagingData stream built from ChannelMediator and a local paging source.
 */
package com.elvivik.socialcloud.sdk.chat.data.channel

import androidx.paging.PagedList
import androidx.paging.PagingConfig
import androidx.paging.PagingData

import com.elvivik.socialcloud.sdk.AmityCoreClient
import com.elvivik.socialcloud.sdk.chat.channel.AmityChannel
import com.elvivik.socialcloud.sdk.chat.channel.AmityChannelCreator
import com.elvivik.socialcloud.sdk.chat.channel.AmityChannelFilter
import com.elvivik.socialcloud.sdk.chat.channel.AmityChannelSortOption
import com.elvivik.socialcloud.sdk.chat.channel.ChannelCreateOption
import com.elvivik.socialcloud.sdk.chat.data.channel.membership.ChannelMembershipRepository
import com.elvivik.socialcloud.sdk.chat.data.channel.paging.ChannelMediator
import com.elvivik.socialcloud.sdk.common.ModelMapper
import com.elvivik.socialcloud.sdk.core.AmityTags
import com.elvivik.socialcloud.sdk.core.error.AmityError
import com.syvavia.core.utils.toV3
import com.syvavia.ekosdk.AmityObjectRepository
import com.syvavia.ekosdk.internal.EkoChannelEntity
import com.syvavia.ekosdk.internal.api.dto.ChannelQueryDto
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.data.boundarycallback.EkoChannelBoundaryCallback
import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator
import com.syvavia.ekosdk.internal.paging.DynamicQueryStreamPagerCreator
import com.syvavia.ekosdk.internal.repository.channel.ChannelUpdateOption
import com.syvavia.ekosdk.internal.repository.channel.EkoChannelFactory

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import io.reactivex.subjects.PublishSubject

class ChannelRepository : AmityObjectRepository<EkoChannelEntity, AmityChannel>() {

    /**
     * Shared page size for both paging paths, and also passed to the boundary callback as its page
     * size.
     */
    private val defaultPageSize = 15

    /**
     * Same remote-then-persist chain as fetchChannel; the base repository reaches it through this
     * override.
     */
    override fun fetchAndSave(objectId: String): Completable = ChannelRemoteDataStore()
        .getChannel(objectId)
        .flatMapCompletable {
            persistChannels(it)
        }

    override fun queryFromCache(objectId: String): EkoChannelEntity? = ChannelLocalDataStore().getChannel(objectId)

    override fun mapper(): ModelMapper<EkoChannelEntity, AmityChannel> {
        return ChannelModelMapper()
    }

    override fun observeFromCache(objectId: String): Flowable<EkoChannelEntity> {
        return ChannelLocalDataStore().observeChannel(objectId)
    }

    fun getChannelPagedList(
        isDeleted: Boolean?,
        types: Set<AmityChannel.Type>,
        filter: AmityChannelFilter,
        includingTags: AmityTags,
        excludingTags: AmityTags,
        sortBy: AmityChannelSortOption
    ): Flowable<PagedList<AmityChannel>> {
        // The factory receives every query argument, including sortBy, while the boundary callback
        // below gets no sort option and takes its channel type from the factory rather than from
        // the raw types set.
        val ekoChannelFactory = EkoChannelFactory(
            isDeleted,
            types,
            filter,
            includingTags,
            excludingTags,
            sortBy
        )
        // The subject is created here only to be handed to the boundary callback; this method
        // never subscribes to it.
        val pageSizeSubject = PublishSubject.create<Boolean>()
        val ekoChannelBoundaryCallback = EkoChannelBoundaryCallback(
            ekoChannelFactory.channelType,
            filter,
            isDeleted,
            includingTags,
            excludingTags,
            defaultPageSize,
            pageSizeSubject
        )

        // The boundary callback object itself is passed to map, so it is also the function applied
        // to each item of the data source.
        val postDataSource =
            ekoChannelFactory.getDataSource().map(ekoChannelBoundaryCallback)
        return postDataSource.createRxCollectionWithBoundaryCallback(
            ekoChannelBoundaryCallback
        ).toV3()
    }

    fun getChannelPagingData(
        types: Set<AmityChannel.Type>,
        filter: AmityChannelFilter,
        includingTags: AmityTags,
        excludingTags: AmityTags,
        isDeleted: Boolean?
    ): Flowable<PagingData<AmityChannel>> {
        // With enablePlaceholders set to true, the list can reserve slots for items that are not
        // loaded yet. The factory lambda builds a new local paging source on each call, which
        // Paging needs after every invalidation. This path takes no sort option.
        return DynamicQueryStreamPagerCreator(
            PagingConfig(pageSize = defaultPageSize, enablePlaceholders = true),
            mediator = ChannelMediator(
                types, filter, includingTags, excludingTags, isDeleted),
            pagingSourceFactory = {
                ChannelLocalDataStore().getChannelPagingSource(
                    types,
                    filter,
                    includingTags,
                    excludingTags,
                    isDeleted
                )
            },
            mapper = ChannelModelMapper()
        ).create().toV3()
    }

    /**
     * channelId defaults to null and is forwarded unchanged to the remote store.
     */
    fun createChannel(
        channelId: String? = null,
        creationType: AmityChannelCreator.CreationType,
        option: ChannelCreateOption,
    ): Single<AmityChannel> = ChannelRemoteDataStore()
        .createChannel(
            channelId,
            creationType,
            option.displayName,
            option.avatarFileId,
            option.metadata,
            option.tags,
            option.userIds
        )
        .flatMap(::persistAndReturnChannel)

    fun createConversationChannel(option: ChannelCreateOption): Single<AmityChannel> =
        ChannelRemoteDataStore()
            .createConversationChannel(
                option.displayName,
                option.avatarFileId,
                option.metadata,
                option.tags,
                option.userIds
            )
            .flatMap(::persistAndReturnChannel)

    fun joinChannel(channelId: String): Single<AmityChannel> = ChannelRemoteDataStore()
        .joinChannel(channelId)
        .flatMap(::persistAndReturnChannel)

        // Handle channel membership banned error
        .onErrorResumeNext {
            // Only the banned error is handled here. The current user's membership is marked
            // banned locally, and then the original error is re-emitted, so callers still see the
            // failure.
            if (AmityError.USER_IS_BANNED == AmityError.from(it)) {
                return@onErrorResumeNext ChannelMembershipRepository().handleMembershipBanned(
                    channelId,
                    AmityCoreClient.getUserId()
                ).andThen(Single.error(it))
            }
            // Any other error passes through unchanged.
            return@onErrorResumeNext Single.error(it)
        }

    /**
     * Returns a Completable: the response is stored, but no channel is read back.
     */
    fun leaveChannel(channelId: String) = ChannelRemoteDataStore()
        .leaveChannel(channelId)
        .flatMapCompletable(::persistChannels)

    fun fetchChannel(channelId: String) = ChannelRemoteDataStore()
        .getChannel(channelId)
        .flatMapCompletable(::persistChannels)

    fun observeChannel(channelId: String): Flowable<AmityChannel> {
        // Reads the channel DAO directly instead of going through ChannelLocalDataStore, and maps
        // each emitted entity.
        return UserDatabase.get().channelDao().getChannel(channelId)
            .map {
                ChannelModelMapper().map(it)
            }
    }

    fun updateChannel(
        channelId: String,
        option: ChannelUpdateOption
    ) = ChannelRemoteDataStore()
        .updateChannel(
            channelId,
            option.displayName,
            option.avatarFileId,
            option.metadata,
            option.tags
        )
        .flatMap(::persistAndReturnChannel)

    fun getLatestChannel(
        types: Set<AmityChannel.Type>,
        filter: AmityChannelFilter,
        includingTags: AmityTags,
        excludingTags: AmityTags,
        isDeleted: Boolean?,
        dynamicQueryStreamKeyCreator: DynamicQueryStreamKeyCreator,
        nonce: Int
    ): Flowable<AmityChannel> {
        // The key creator and nonce are passed straight to the local store, which uses them to
        // pick the latest channel for this query.
        return ChannelLocalDataStore().getLatestChannel(
            types,
            filter,
            includingTags,
            excludingTags,
            isDeleted,
            dynamicQueryStreamKeyCreator,
            nonce
        )
        .map {
            ChannelModelMapper().map(it)
        }
    }

    fun getAllJoinedChannels(): Flowable<List<AmityChannel>> {
        return ChannelLocalDataStore().getAllJoinedChannels()
            .map {
                // Each list emitted is converted element by element into a new list of
                // AmityChannel.
                it.map { entity ->
                    ChannelModelMapper().map(entity)
                }
            }
    }

    internal fun persistChannels(channelDto: ChannelQueryDto): Completable {
        return ChannelQueryPersister().persist(channelDto)
    }

    /**
     * Takes only the first local emission. firstOrError fails if the stream completes without
     * emitting anything.
     */
    internal fun getChannel(channelId: String): Single<AmityChannel> {
        return ChannelLocalDataStore().observeChannel(channelId)
            .firstOrError()
            .map { ChannelModelMapper().map(it) }
    }

    /**
     * andThen subscribes to the read only after persisting completes, so the stored row is already
     * present. The id comes from the first DTO in the list. A null list throws on !!, and an empty
     * list throws from first(). When this runs inside flatMap, either throw becomes an error in
     * the Single.
     */
    internal fun persistAndReturnChannel(dto: ChannelQueryDto): Single<AmityChannel> {
        return persistChannels(dto)
            .andThen(getChannel(dto.channelDtoList?.first()?.channelId!!))
    }

}
