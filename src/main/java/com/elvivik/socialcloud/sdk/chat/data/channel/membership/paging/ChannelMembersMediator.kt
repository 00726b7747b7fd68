/*
 * Base remote mediator for channel member lists. It fetches pages from
 * ChannelMembershipRemoteDataStore and stores them through ChannelMembershipQueryPersister. It
 * then records the rows of each page in a DynamicQueryStreamQueryToken under the
 * ChannelMembershipKeyCreator built from the constructor arguments. The first page is requested by
 * size and later pages by the server's token. provideReactorPublisher hands the same filters, key
 * creator and nonce to ChannelMembershipRepository.
 */
package com.elvivik.socialcloud.sdk.chat.data.channel.membership.paging

import com.elvivik.socialcloud.sdk.chat.channel.AmityChannelMember
import com.elvivik.socialcloud.sdk.chat.data.channel.membership.ChannelMembershipQueryPersister
import com.elvivik.socialcloud.sdk.chat.data.channel.membership.ChannelMembershipRemoteDataStore
import com.elvivik.socialcloud.sdk.chat.data.channel.membership.ChannelMembershipRepository
import com.elvivik.socialcloud.sdk.core.permission.AmityRoles
import com.elvivik.socialcloud.sdk.core.user.AmityMembershipType
import com.elvivik.socialcloud.sdk.infra.retrofit.request.QueryOptionsRequestParams
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.api.dto.ChannelMembershipQueryDto
import com.syvavia.ekosdk.internal.entity.ChannelMembershipEntity
import com.syvavia.ekosdk.internal.keycreator.ChannelMembershipKeyCreator
import com.syvavia.ekosdk.internal.mediator.DynamicQueryStreamMediator
import com.syvavia.ekosdk.internal.token.DynamicQueryStreamQueryToken
import com.syvavia.ekosdk.internal.token.QueryStreamQueryToken
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single

/**
 * Pages the members of one channel, sorted or matching a keyword: what ChannelMembershipMediator and
 * ChannelMemberSearchMediator share; each names its nonce, and its sort or keyword. The paging DAO reads them with
 * a ChannelMembershipKeyCreator of the same arguments and nonce.
 */
internal abstract class ChannelMembersMediator(
    private val channelId: String,
    private val memberships: List<AmityMembershipType>,
    private val isMuted: Boolean?,
    private val roles: AmityRoles,
    private val sortBy: String?,
    private val keyword: String?,
    nonce: Int
) : DynamicQueryStreamMediator<ChannelMembershipEntity, ChannelMembershipQueryDto, AmityChannelMember>(
    nonce,
    ChannelMembershipKeyCreator(channelId, memberships, isMuted, roles, sortBy, keyword)
) {

    /**
     * isMuted is used only here and in the key creator; request() does not send it to the server.
     */
    override fun provideReactorPublisher(): Flowable<AmityChannelMember> =
        ChannelMembershipRepository().getLatestChannel(
            channelId, roles, memberships, isMuted, dynamicQueryStreamKeyCreator, nonce
        ).toV2()

    /**
     * The first page carries only a limit, since there is no token yet.
     */
    override fun getFirstPageRequest(pageSize: Int): Single<ChannelMembershipQueryDto> =
        request(QueryOptionsRequestParams(limit = pageSize))

    /**
     * Later pages send only the token and no limit.
     */
    override fun getFetchByTokenRequest(token: String): Single<ChannelMembershipQueryDto> =
        request(QueryOptionsRequestParams(token = token))

    override fun persistResponse(dto: ChannelMembershipQueryDto): Completable =
        ChannelMembershipQueryPersister().persist(dto).toV2()

    /**
     * Each returned member is listed as channelId#userId, e.g. channel c1 and user u7 give
     * "c1#u7". The next and previous tokens are kept as null when the response has no paging.
     */
    override fun convertResponseToQueryToken(dto: ChannelMembershipQueryDto): QueryStreamQueryToken =
        DynamicQueryStreamQueryToken(
            dynamicQueryStreamKeyCreator,
            dto.paging?.next,
            dto.paging?.previous,
            dto.channelMembershipDtoList.map { it.channelId + "#" + it.userId }
        )

    /**
     * Shared by both page requests. Memberships are sent as their apiKey strings, while keyword
     * and sortBy pass through as given, null for whichever one the subclass does not use.
     */
    private fun request(options: QueryOptionsRequestParams): Single<ChannelMembershipQueryDto> {
        return ChannelMembershipRemoteDataStore().queryChannelMembers(
            channelId = channelId,
            keyword = keyword,
            roles = roles,
            memberships = memberships.map { it.apiKey },
            sortBy = sortBy,
            options = options
        ).toV2()
    }
}
