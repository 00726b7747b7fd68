/*
 * Builds the live message list for manually paged queries. execute picks a source through
 * getDataSource, composes every message with MessageComposerUseCase, then filters by isDeleted.
 * Local messages come from MessageRepository.observeMessages; while no ids have been loaded but
 * more pages exist, the returned stream emits nothing.
 */
package com.syvavia.ekosdk.internal.usecase.message

import com.elvivik.socialcloud.sdk.chat.data.message.MessageRepository
import com.elvivik.socialcloud.sdk.chat.domain.message.MessageComposerUseCase
import com.elvivik.socialcloud.sdk.chat.message.AmityMessage
import com.elvivik.socialcloud.sdk.core.AmityTags
import io.reactivex.rxjava3.core.Flowable

internal class MessageManualQueryUseCase {

    fun execute(
        channelId: String,
        parentId: String?,
        isFilterByParentId: Boolean,
        isDeleted: Boolean?,
        includingTags: AmityTags,
        excludingTags: AmityTags,
        type: AmityMessage.DataType?,
        ids: List<String>,
        hasMore: Boolean
    ): Flowable<List<AmityMessage>> {
        return getDataSource(
            channelId,
            parentId,
            isFilterByParentId,
            isDeleted,
            includingTags,
            excludingTags,
            type,
            ids,
            hasMore
        ).map { list ->
            list.map {
                MessageComposerUseCase().execute(it)
            }
        }.map { list ->
            if (isDeleted != null) {
                list.filter { it.isDeleted == isDeleted }
            } else {
                list
            }
        }
    }

    private fun getDataSource(
        channelId: String,
        parentId: String?,
        isFilterByParentId: Boolean,
        isDeleted: Boolean?,
        includingTags: AmityTags,
        excludingTags: AmityTags,
        type: AmityMessage.DataType?,
        ids: List<String>,
        hasMore: Boolean
    ): Flowable<List<AmityMessage>> {
        // Example: empty ids with hasMore true give Flowable.never, which neither emits nor
        // completes; empty ids with hasMore false observe local messages, so an exhausted empty
        // query still gets updates. The ids are only checked for emptiness and are not passed on.
        return if (ids.isEmpty() && hasMore) {
            // Awaiting load next page of data
            Flowable.never<List<AmityMessage>>()
        } else {
            observeLocalMessages(
                channelId,
                parentId,
                isFilterByParentId,
                isDeleted,
                includingTags,
                excludingTags,
                type
            )
        }
    }

    private fun observeLocalMessages(
        channelId: String,
        parentId: String?,
        isFilterByParentId: Boolean,
        isDeleted: Boolean?,
        includingTags: AmityTags,
        excludingTags: AmityTags,
        type: AmityMessage.DataType?
    ): Flowable<List<AmityMessage>> {
        // The argument order differs from execute: isFilterByParentId comes before parentId, and
        // type is sent as its apiKey.
        return MessageRepository().observeMessages(
            channelId,
            isFilterByParentId,
            parentId,
            includingTags,
            excludingTags,
            isDeleted,
            type?.apiKey
        )
    }

}
