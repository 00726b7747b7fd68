/*
 * Closes a poll by sending an update whose only property is status set to CLOSED's API key, then
 * stores the returned poll and discards it.
 */
package com.syvavia.ekosdk.internal.usecase.post

import com.elvivik.socialcloud.sdk.social.feed.AmityPoll
import com.google.gson.JsonObject
import com.syvavia.ekosdk.internal.api.EkoApi
import io.reactivex.rxjava3.core.Completable

class PollCloseUseCase {

    fun execute(pollId: String): Completable {
        val body = JsonObject().apply { addProperty("status", AmityPoll.Status.CLOSED.apiKey) }
        return EkoApi.get<PollApi>().updatePoll(pollId, body).flatMap { it.persistFirst() }.ignoreElement()
    }
}
