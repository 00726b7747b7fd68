/*
 * Pages one channel's messages, applying the same filters on the server and in the local cache.
 * First-page and token requests go to MessageRemoteDataStore, and MessageQueryPersister stores
 * each response. Each response then becomes a query token that holds the previous and next tokens
 * and the page's message IDs. The key creator and the nonce 118 given to the base class are the
 * same values MessagePagingDao uses to build its local query.
 */
package com.elvivik.socialcloud.sdk.chat.data.message.paging

import com.elvivik.socialcloud.sdk.chat.data.message.MessageQueryPersister
import com.elvivik.socialcloud.sdk.chat.data.message.MessageRemoteDataStore
import com.elvivik.socialcloud.sdk.chat.data.message.MessageRepository
import com.elvivik.socialcloud.sdk.chat.message.AmityMessage
import com.elvivik.socialcloud.sdk.core.AmityTags
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.EkoMessageEntity
import com.syvavia.ekosdk.internal.api.dto.MessageQueryDto
import com.syvavia.ekosdk.internal.mediator.DynamicQueryStreamMediator
import com.syvavia.ekosdk.internal.token.DynamicQueryStreamQueryToken
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single

internal class MessageMediator(
        private val channelId: String,
        private val isFilterByParentId: Boolean,
        private val parentId: String?,
        private val includingTags: AmityTags,
        private val excludingTags: AmityTags,
        private val isDeleted: Boolean?,
        private val stackFromEnd: Boolean,
        private val type: String?
) : DynamicQueryStreamMediator<EkoMessageEntity, MessageQueryDto, AmityMessage>(
        nonce = 118,
        dynamicQueryStreamKeyCreator = MessageKeyCreator(channelId, isFilterByParentId, parentId, includingTags, excludingTags, isDeleted, stackFromEnd, type)
) {

    /**
     * A new MessageRepository is created on each call and receives the filters together with this
     * stream's key creator and nonce; toV2 adapts the result to the io.reactivex types these
     * overrides return.
     */
    override fun provideReactorPublisher(): Flowable<AmityMessage> {
        val repository = MessageRepository()
        return repository.getLatestMessage(channelId, isFilterByParentId, parentId, includingTags, excludingTags, isDeleted, type, dynamicQueryStreamKeyCreator, nonce).toV2()
    }

    override fun getFirstPageRequest(pageSize: Int): Single<MessageQueryDto> {
        return getRequest(limit = pageSize)
    }

    override fun getFetchByTokenRequest(token: String): Single<MessageQueryDto> {
        return getRequest(token = token)
    }

    override fun persistResponse(dto: MessageQueryDto): Completable {
        return MessageQueryPersister().persist(dto).toV2()
    }

    /**
     * Null token fields give null previous and next tokens, and null messages give an empty key
     * set; a page with messages m1 and m2 yields cachedKeySet [m1, m2].
     */
    override fun convertResponseToQueryToken(dto: MessageQueryDto) = DynamicQueryStreamQueryToken(
            dynamicQueryStreamKeyCreator = dynamicQueryStreamKeyCreator,
            previousToken = dto.token?.previous,
            nextToken = dto.token?.next,
            cachedKeySet = dto.messages?.map { it.messageId } ?: emptyList()
    )

    /**
     * Only the first page sets a size. With pageSize 20, stackFromEnd true sends limitStartFromEnd
     * = 20 and limit = null, and stackFromEnd false sends limit = 20. Token requests send neither.
     * childrenLimit follows limit, so it is 20 on a first page and null on token requests.
     */
    private fun getRequest(limit: Int? = null, token: String? = null): Single<MessageQueryDto> {
        return MessageRemoteDataStore().queryMessages(
                channelId = channelId,
                isFilterByParentId = isFilterByParentId,
                parentId = parentId,
                isDeleted = isDeleted,
                includingTags = includingTags,
                excludingTags = excludingTags,
                messageType = type,
                childrenLimit = limit,
                limit = if (token == null && !stackFromEnd) limit else null,
                limitStartFromEnd = if (token == null && stackFromEnd) limit else null,
                token = token
        ).toV2()
    }

    override fun stackFromEnd(): Boolean {
        return stackFromEnd
    }

    /**
     * Returns true for every instance, whatever filters were given.
     */
    override fun forceRefresh(): Boolean {
        return true
    }
}
