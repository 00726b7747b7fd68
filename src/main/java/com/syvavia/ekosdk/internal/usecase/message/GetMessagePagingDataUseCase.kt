/*
 * Produces a Flowable of PagingData for a channel's messages and converts each item with
 * MessageComposerUseCase before it reaches subscribers. The repository call takes the same filters
 * as execute but in a different order, so edits to either signature must keep the arguments
 * matched by name.
 */
package com.syvavia.ekosdk.internal.usecase.message

import androidx.paging.PagingData
import androidx.paging.map
import com.elvivik.socialcloud.sdk.chat.data.message.MessageRepository
import com.elvivik.socialcloud.sdk.chat.domain.message.MessageComposerUseCase
import com.elvivik.socialcloud.sdk.chat.message.AmityMessage
import com.elvivik.socialcloud.sdk.core.AmityTags
import io.reactivex.rxjava3.core.Flowable
import java.util.concurrent.Executors

internal class GetMessagePagingDataUseCase {

    private companion object {
        /**
         * Held in the companion, so one thread serves every instance of this use case, not only
         * the emissions of one stream; item composition is serialized across all of them.
         */
        private val composeExecutor = Executors.newSingleThreadExecutor()
    }

    fun execute(
        channelId: String,
        parentId: String?,
        includingTags: AmityTags,
        excludingTags: AmityTags,
        isFilterByParentId: Boolean,
        isDeleted: Boolean?,
        stackFromEnd: Boolean,
        type: AmityMessage.DataType?
    ): Flowable<PagingData<AmityMessage>> {
        return MessageRepository().getMessagePagingData(
            channelId,
            isFilterByParentId,
            parentId,
            includingTags,
            excludingTags,
            isDeleted,
            stackFromEnd,
            type
        ).map { pagingData ->
            // Each message is composed on a single-thread executor shared by all PagingData
            // emissions.
            pagingData.map(composeExecutor) {
                // A new composer is created for each item.
                MessageComposerUseCase().execute(it)
            }
        }
    }

}
