/*
 * Saves a message query or event response into local stores as one sequential Completable. The
 * steps save files, then users, then user flags, then messages, then message flags, then each
 * message's reactions. The chain ends by applying the first message's latestReaction. Because each
 * step uses andThen, it starts only after the previous one completes, and any error stops the
 * rest.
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

internal class MessageEventPersister : QueryPersister<MessageQueryDto>() {
    override fun persist(dto: MessageQueryDto): Completable {
        // Only the first message's latestReaction is applied. A null or empty list yields null.
        val messageDto = dto.messages?.firstOrNull()
        val latestReaction = messageDto?.latestReaction
        // The matched user supplies only the display name for an added reaction. If no user
        // matches, the name is null.
        val user = dto.users.find { it.userId == latestReaction?.userId }

        val applyLatestReaction: Completable =
            if (latestReaction == null) {
                Completable.complete()
            } else when (latestReaction.eventName) {
                "add" ->
                    ReactionLocalDataStore().addReaction(
                        reactionId = latestReaction.reactionId,
                        referenceType = ReactionReferenceType.MESSAGE,
                        referenceId = messageDto!!.messageId,
                        reactionName = latestReaction.reactionName,
                        userId = latestReaction.userId,
                        userDisplayName = user?.displayName,
                        createdAt = latestReaction.createdAt,
                        updatedAt = latestReaction.updatedAt
                    )
                "remove" ->
                    ReactionLocalDataStore().removeReaction(
                        referenceType = ReactionReferenceType.MESSAGE,
                        referenceId = messageDto!!.messageId,
                        reactionName = latestReaction.reactionName,
                        userId = latestReaction.userId
                    )
                else -> Completable.complete()
            }

        // Related files and users are written before the messages that refer to them.
        return FileLocalDataStore().saveFiles(FileEntityMapper().map(dto.files))
            .andThen(UserLocalDataStore().saveUsers(UserEntityMapper().map(dto.users)))
            .andThen(
                UserFlagLocalDataStore().saveFlags(
                    UserFlagEntityMapper().map(
                        dto.users
                    )
                )
            )
            .andThen(
                MessageLocalDataStore().saveMessages(
                    MessageEntityMapper().map(
                        dto.messages
                    )
                )
            )
            .andThen(
                MessageFlagLocalDataStore().saveFlags(
                    MessageFlagEntityMapper().map(
                        dto.messages
                    )
                )
            )
            .andThen(
                ReactionLocalDataStore().saveReactionsAndDeletePrevious(
                    ReactionReferenceType.MESSAGE,
                    dto.messages.map { it.messageId },
                    MessageReactionEntityMapper().map(dto.messages)
                )
            )
            .andThen(applyLatestReaction)
    }
}
