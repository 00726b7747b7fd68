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
 * Pages the members of one channel that match a keyword; ChannelMemberSearchPagingDao reads them
 * with a ChannelMembershipKeyCreator of the same arguments and NONCE.
 */
internal class ChannelMemberSearchMediator(
    private val channelId: String,
    private val keyword: String,
    private val memberships: List<AmityMembershipType>,
    private val isMuted: Boolean?,
    private val roles: AmityRoles
) : DynamicQueryStreamMediator<ChannelMembershipEntity, ChannelMembershipQueryDto, AmityChannelMember>(
    NONCE,
    ChannelMembershipKeyCreator(channelId, memberships, isMuted, roles, keyword = keyword)
) {

    override fun provideReactorPublisher(): Flowable<AmityChannelMember> =
        ChannelMembershipRepository().getLatestChannel(
            channelId, roles, memberships, isMuted, dynamicQueryStreamKeyCreator, NONCE
        ).toV2()

    override fun getFirstPageRequest(pageSize: Int): Single<ChannelMembershipQueryDto> =
        request(QueryOptionsRequestParams(limit = pageSize))

    override fun getFetchByTokenRequest(token: String): Single<ChannelMembershipQueryDto> =
        request(QueryOptionsRequestParams(token = token))

    override fun persistResponse(dto: ChannelMembershipQueryDto): Completable =
        ChannelMembershipQueryPersister().persist(dto).toV2()

    override fun convertResponseToQueryToken(dto: ChannelMembershipQueryDto): QueryStreamQueryToken =
        DynamicQueryStreamQueryToken(
            dynamicQueryStreamKeyCreator,
            dto.paging?.next,
            dto.paging?.previous,
            dto.channelMembershipDtoList.map { it.channelId + "#" + it.userId }
        )

    private fun request(options: QueryOptionsRequestParams): Single<ChannelMembershipQueryDto> {
        return ChannelMembershipRemoteDataStore().queryChannelMembers(
            channelId = channelId,
            roles = roles,
            memberships = memberships.map { it.apiKey },
            keyword = keyword,
            options = options
        ).toV2()
    }

    companion object {
        const val NONCE = 114
    }
}
