/*
 * Streams the newest message of a channel from MessageRepository and passes each emission through
 * MessageComposerUseCase, so subscribers receive composed messages; isDeleted is forwarded
 * unchanged to the repository.
 */
package com.syvavia.ekosdk.internal.usecase.message

import com.elvivik.socialcloud.sdk.chat.data.message.MessageRepository
import com.elvivik.socialcloud.sdk.chat.domain.message.MessageComposerUseCase
import com.elvivik.socialcloud.sdk.chat.message.AmityMessage
import io.reactivex.rxjava3.core.Flowable

internal class GetLatestMessageUseCase {

  fun execute(channelId: String, isDeleted: Boolean?): Flowable<AmityMessage> {
    return MessageRepository().observeLatestMessage(channelId, isDeleted)
      .map { MessageComposerUseCase().execute(it) }
  }
}
