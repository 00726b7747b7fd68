/*
 * Fetches message pages for TokenBoundaryCallback in one of two directions chosen by stackFromEnd.
 * The two edge callbacks pick which edge of the list triggers the next load, and loadPage picks
 * which response token to keep. The base class's loading flag lets only one load run at a time.
 */
package com.syvavia.ekosdk.internal.data.boundarycallback

import com.elvivik.socialcloud.sdk.chat.data.message.MessageLocalDataStore
import com.elvivik.socialcloud.sdk.chat.data.message.MessageQueryPersister
import com.elvivik.socialcloud.sdk.chat.data.message.MessageRemoteDataStore
import com.elvivik.socialcloud.sdk.chat.message.AmityMessage
import com.elvivik.socialcloud.sdk.core.AmityTags
import com.syvavia.core.utils.toV2
import io.reactivex.Single
import io.reactivex.subjects.Subject

/**
 * Loads the messages of one channel page by page into the cache. With stackFromEnd the list starts
 * at the newest message and older pages are loaded when its front is reached; the first page
 * replaces the channel's cached messages.
 */
internal class EkoMessageBoundaryCallback(
    private val channelId: String,
    private val parentId: String?,
    private val isFilterByParentId: Boolean,
    private val isDeleted: Boolean?,
    private val includingTags: AmityTags,
    private val excludingTags: AmityTags,
    private val type: AmityMessage.DataType?,
    private val stackFromEnd: Boolean,
    pageSize: Int,
    private val firstPageSubject: Subject<Boolean>
) : TokenBoundaryCallback<AmityMessage>(pageSize) {

    init {
        onFirstLoaded()
    }

    /**
     * Reaching the end of the list asks for more only when paging forward.
     */
    override fun onItemAtEndLoaded(itemAtEnd: AmityMessage) {
        if (!stackFromEnd) loadNextPage()
    }

    /**
     * With stackFromEnd the list grows at its front, so reaching that edge triggers the next page.
     */
    override fun onItemAtFrontLoaded(itemAtFront: AmityMessage) {
        if (stackFromEnd) loadNextPage()
    }

    override fun loadPage(token: String?): Single<String> {
        val firstPage = token == null
        // Only the first request carries a size. For pageSize 20, stackFromEnd false sends limit
        // 20 and true sends limitStartFromEnd 20; later requests send only the token.
        return MessageRemoteDataStore().queryMessages(
            channelId = channelId,
            isFilterByParentId = isFilterByParentId,
            parentId = parentId,
            isDeleted = isDeleted,
            includingTags = includingTags,
            excludingTags = excludingTags,
            messageType = type?.apiKey,
            limit = if (firstPage && !stackFromEnd) pageSize else null,
            limitStartFromEnd = if (firstPage && stackFromEnd) pageSize else null,
            type = "pagination",
            token = token
        )
            .flatMap { dto ->
                val clear = if (firstPage) MessageLocalDataStore().hardDeleteAllFromChannel(channelId)
                else io.reactivex.rxjava3.core.Completable.complete()
                // The channel's cached messages are cleared before the first page is stored, so
                // rows from an earlier query don't mix with it, while later pages add to it. The
                // previous token is kept when stacking from the end, because the list grows in
                // that direction.
                clear.andThen(MessageQueryPersister().persist(dto))
                    .andThen(io.reactivex.rxjava3.core.Single.just(
                        (if (stackFromEnd) dto.token?.previous else dto.token?.next) ?: ""
                    ))
            }
            .toV2()
            .doFinally { if (firstPage) firstPageSubject.onComplete() }
    }
}
