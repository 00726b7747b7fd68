/*
 * Saves one message query response to the local cache as a single Completable chain. Files, users
 * and user flags are written first, then messages and message flags, and last the current user's
 * reactions to those messages. Each save starts only after the previous one completes, so an error
 * stops the chain and skips the later writes.
 */
package com.elvivik.socialcloud.sdk.chat.data.message

import com.elvivik.socialcloud.sdk.chat.data.message.flag.MessageFlagEntityMapper
import com.elvivik.socialcloud.sdk.chat.data.message.flag.MessageFlagLocalDataStore
import com.elvivik.socialcloud.sdk.chat.data.message.reaction.MessageReactionEntityMapper
import com.elvivik.socialcloud.sdk.common.QueryPersister
import com.elvivik.socialcloud.sdk.core.data.file.FileEntityMapper
import com.elvivik.socialcloud.sdk.core.data.file.FileLocalDataStore
import com.elvivik.socialcloud.sdk.core.data.reaction.ReactionLocalDataStore
import com.elvivik.socialcloud.sdk.core.data.user.UserEntityMapper
import com.elvivik.socialcloud.sdk.core.data.user.UserLocalDataStore
import com.elvivik.socialcloud.sdk.core.data.user.flag.UserFlagEntityMapper
import com.elvivik.socialcloud.sdk.core.data.user.flag.UserFlagLocalDataStore
import com.elvivik.socialcloud.sdk.core.reaction.ReactionReferenceType
import com.syvavia.ekosdk.internal.api.dto.MessageQueryDto
import io.reactivex.rxjava3.core.Completable

/**
 * Writes a message query response to the local stores, in the order of MessageEventPersister but
 * without a realtime reaction event.
 */
internal class MessageQueryPersister : QueryPersister<MessageQueryDto>() {

    /**
     * Every mapper runs right here while the chain is built, before anyone subscribes. All message
     * ids in the response go with the reaction entities, even though the mapper adds nothing for a
     * message without my reactions. For example, three messages where one has two of my reactions
     * pass three ids and two entities.
     */
    override fun persist(dto: MessageQueryDto): Completable {
        return FileLocalDataStore().saveFiles(FileEntityMapper().map(dto.files))
            .andThen(UserLocalDataStore().saveUsers(UserEntityMapper().map(dto.users)))
            .andThen(UserFlagLocalDataStore().saveFlags(UserFlagEntityMapper().map(dto.users)))
            .andThen(MessageLocalDataStore().saveMessages(MessageEntityMapper().map(dto.messages)))
            .andThen(MessageFlagLocalDataStore().saveFlags(MessageFlagEntityMapper().map(dto.messages)))
            .andThen(
                ReactionLocalDataStore().saveReactionsAndDeletePrevious(
                    ReactionReferenceType.MESSAGE,
                    dto.messages.map { it.messageId },
                    MessageReactionEntityMapper().map(dto.messages)
                )
            )
    }
}
