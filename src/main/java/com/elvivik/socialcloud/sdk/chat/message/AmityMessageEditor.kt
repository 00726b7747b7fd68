package com.elvivik.socialcloud.sdk.chat.message

import com.elvivik.socialcloud.sdk.core.AmityTags
import com.elvivik.socialcloud.sdk.core.mention.AmityMentioneeTarget
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.usecase.message.MessageUpdateUseCase
import com.google.gson.JsonObject
import io.reactivex.Completable

/**
 * messageId is the only required state. Each of the four getters may return null, and that null is
 * forwarded unchanged to MessageUpdateUseCase.
 */
abstract class AmityMessageEditor(private val messageId: String) {
    /**
     * The abstract members are internal, so a class outside this module cannot override them and
     * cannot be a concrete editor.
     */
    internal abstract fun getData(): JsonObject?

    internal abstract fun getTags(): AmityTags?

    internal abstract fun getMetadata(): JsonObject?

    internal abstract fun getMentionees(): List<AmityMentioneeTarget>?

    /**
     * Applies the updated message data to the server.
     *
     * Returns a [Completable] that completes when the message has been successfully updated on the
     * server, or emits an error if the update fails.
     *
     * @return A [Completable] that indicates the success or failure of updating the message.
     */
    fun apply(): Completable =
            MessageUpdateUseCase()
                    .execute(
                            messageId = messageId,
                            data = getData(),
                            tags = getTags(),
                            metadata = getMetadata(),
                            mentionees = getMentionees()
                    )
                    .toV2()
}
