/*
 * Gives access to chat messages. Query, create and reaction calls return builders that the caller
 * must configure and build itself. getMessage and deleteMessage instead run a new use case at once
 * and convert its result to RxJava 2 types with toV2.
 */
package com.elvivik.socialcloud.sdk.chat

import com.elvivik.socialcloud.sdk.chat.message.AmityMessage
import com.elvivik.socialcloud.sdk.chat.message.AmityMessageCreateTargeter
import com.elvivik.socialcloud.sdk.chat.message.AmityMessageQuery
import com.elvivik.socialcloud.sdk.core.reaction.AmityMessageReactionQuery
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.usecase.message.MessageDeleteUseCase
import com.syvavia.ekosdk.internal.usecase.message.MessageLiveObjectUseCase

import io.reactivex.Completable
import io.reactivex.Flowable

class AmityMessageRepository {
    /**
     * Returns a builder with only the channel id set; further options are added by the caller
     * before building.
     */
    fun getMessages(channelId: String) =
        AmityMessageQuery.Builder().channelId(channelId)

    /**
     * A live object of the message with the given message id
     */
    fun getMessage(messageId: String): Flowable<AmityMessage> {
        // A new use case is made for each call, so no state is kept between calls.
        return MessageLiveObjectUseCase().execute(
                messageId
            ).toV2()
    }

    /**
     * Creates a message builder for the given channel.
     */
    fun createMessage(channelId: String) =
        AmityMessageCreateTargeter.Builder().channelId(channelId)

    fun deleteMessage(messageId: String): Completable {
        // The Completable finishes when the delete use case does, and carries its error if it
        // fails.
        return MessageDeleteUseCase().execute(
                messageId
            ).toV2()
    }

    /**
     * The message id goes into the builder's constructor, not a setter.
     */
    fun getReactions(messageId: String) =
        AmityMessageReactionQuery.Builder(messageId)
}
