/*
 * Base for the message creators: a subclass supplies a data type and a JSON payload, and send
 * passes them, with the channel, parent, tags, metadata, mentionees and file URI given to the
 * constructor, to MessageCreateUseCase and converts its result with toV2.
 */
package com.elvivik.socialcloud.sdk.chat.message

import android.net.Uri
import com.elvivik.socialcloud.sdk.chat.domain.message.MessageCreateUseCase
import com.elvivik.socialcloud.sdk.core.AmityTags
import com.elvivik.socialcloud.sdk.core.mention.AmityMentioneeTarget
import com.syvavia.core.utils.toV2
import com.google.gson.JsonObject
import io.reactivex.Completable

abstract class AmityMessageCreator(
        private val channelId: String,
        private val parentId: String?,
        private val metadata: JsonObject? = null,
        val tags: AmityTags = AmityTags(),
        private val mentionees: List<AmityMentioneeTarget> = emptyList(),
        private val fileUri: Uri? = null
) {
    /**
     * Only the apiKey of this value is sent, as dataType.
     */
    abstract fun getDataType(): AmityMessage.DataType

    abstract fun getData(): JsonObject

    /**
     * A new use case is made on every call, and getDataType and getData run when send is called,
     * not when the creator is built.
     */
    fun send(): Completable =
            MessageCreateUseCase()
                    .execute(
                            channelId = channelId,
                            parentId = parentId,
                            fileUri = fileUri,
                            dataType = getDataType().apiKey,
                            data = getData(),
                            tags = tags,
                            metadata = metadata,
                            mentionees = mentionees
                    )
                    .toV2()
}
