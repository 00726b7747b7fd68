/*
 * Sends flag and unflag requests for one message through MessageApi, which is fetched from EkoApi
 * on each call, and returns the server's MessageQueryDto response without storing it.
 */
package com.elvivik.socialcloud.sdk.chat.data.message.flag

import com.elvivik.socialcloud.sdk.chat.data.message.MessageApi
import com.syvavia.ekosdk.internal.api.EkoApi
import com.syvavia.ekosdk.internal.api.dto.MessageQueryDto
import io.reactivex.rxjava3.core.Single

internal class MessageFlagRemoteDataStore {
    fun flagMessage(messageId: String): Single<MessageQueryDto> {
        val api = EkoApi.get(MessageApi::class)
        return api.flagMessage(messageId)
    }

    fun unflagMessage(messageId: String): Single<MessageQueryDto> {
        val api = EkoApi.get(MessageApi::class)
        return api.unflagMessage(messageId)
    }
}
