/*
 * Remote mediator for channel lists filtered by types, filter, tags and deletion state. It fetches
 * pages from ChannelRemoteDataStore, stores them through ChannelQueryPersister, and records each
 * page's channel ids in a DynamicQueryStreamQueryToken under a ChannelKeyCreator. That key
 * includes the user id read from AmityCoreClient once, when the mediator is built, or "" if no one
 * is logged in then.
 */
package com.elvivik.socialcloud.sdk.chat.data.channel.paging

import com.elvivik.socialcloud.sdk.AmityCoreClient
import com.elvivik.socialcloud.sdk.chat.channel.AmityChannel
import com.elvivik.socialcloud.sdk.chat.channel.AmityChannelFilter
import com.elvivik.socialcloud.sdk.chat.data.channel.ChannelHelper
import com.elvivik.socialcloud.sdk.chat.data.channel.ChannelQueryPersister
import com.elvivik.socialcloud.sdk.chat.data.channel.ChannelRemoteDataStore
import com.elvivik.socialcloud.sdk.chat.data.channel.ChannelRepository
import com.elvivik.socialcloud.sdk.core.AmityTags
import com.elvivik.socialcloud.sdk.infra.retrofit.request.QueryOptionsRequestParams
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.EkoChannelEntity
import com.syvavia.ekosdk.internal.api.dto.ChannelQueryDto
import com.syvavia.ekosdk.internal.keycreator.ChannelKeyCreator
import com.syvavia.ekosdk.internal.mediator.DynamicQueryStreamMediator
import com.syvavia.ekosdk.internal.token.DynamicQueryStreamQueryToken
import com.syvavia.ekosdk.internal.token.QueryStreamQueryToken
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single

/**
 * Pages the current user's channels of the given types; ChannelPagingDao reads them with a
 * ChannelKeyCreator of the same arguments and NONCE.
 */
internal class ChannelMediator(
    private val types: Set<AmityChannel.Type>,
    private val filter: AmityChannelFilter,
    private val includingTags: AmityTags,
    private val excludingTags: AmityTags,
    private val isDeleted: Boolean?
) : DynamicQueryStreamMediator<EkoChannelEntity, ChannelQueryDto, AmityChannel>(
    NONCE,
    ChannelKeyCreator(AmityCoreClient.getUserId(), types, filter, includingTags, excludingTags, isDeleted)
) {

    /**
     * Passes the same filters, plus this mediator's key creator and NONCE, to the repository.
     */
    override fun provideReactorPublisher(): Flowable<AmityChannel> =
        ChannelRepository().getLatestChannel(
            types, filter, includingTags, excludingTags, isDeleted, dynamicQueryStreamKeyCreator, NONCE
        ).toV2()

    /**
     * The first page carries only a limit, since there is no token yet.
     */
    override fun getFirstPageRequest(pageSize: Int): Single<ChannelQueryDto> =
        request(QueryOptionsRequestParams(limit = pageSize))

    /**
     * Later pages send only the token and no limit.
     */
    override fun getFetchByTokenRequest(token: String): Single<ChannelQueryDto> =
        request(QueryOptionsRequestParams(token = token))

    override fun persistResponse(dto: ChannelQueryDto): Completable = ChannelQueryPersister().persist(dto).toV2()

    /**
     * Here the token lists bare channel ids, unlike member pages, which join two ids. The next and
     * previous tokens are kept as null when the response has no paging.
     */
    override fun convertResponseToQueryToken(dto: ChannelQueryDto): QueryStreamQueryToken =
        DynamicQueryStreamQueryToken(
            dynamicQueryStreamKeyCreator,
            dto.paging?.next,
            dto.paging?.previous,
            dto.channelDtoList.map { it.channelId }
        )

    /**
     * ChannelHelper widens an empty types set to every AmityChannel.Type, so emptySet() sends all
     * type keys. filter goes as its apiKey, and the tags and isDeleted are passed on unchanged.
     */
    private fun request(options: QueryOptionsRequestParams): Single<ChannelQueryDto> {
        return ChannelRemoteDataStore().queryChannels(
            types = ChannelHelper.getChannelTypes(types),
            filter = filter.apiKey,
            includingTags = includingTags,
            excludingTags = excludingTags,
            isDeleted = isDeleted,
            options = options
        ).toV2()
    }

    companion object {
        /**
         * Differs from the member mediators' nonces, 113 and 114, which are kept alongside it
         * under the same paging machinery.
         */
        const val NONCE = 112
    }
}
