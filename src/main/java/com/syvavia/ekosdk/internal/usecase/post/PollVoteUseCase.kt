/*
 * Votes for the given answer ids, sent as a JSON string array, then stores the poll the server
 * returns and completes without emitting it.
 */
package com.syvavia.ekosdk.internal.usecase.post

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.syvavia.ekosdk.internal.api.EkoApi
import io.reactivex.rxjava3.core.Completable

class PollVoteUseCase {

    fun execute(pollId: String, answerIds: List<String>): Completable {
        val body = JsonObject().apply { add("answerIds", JsonArray().apply { answerIds.forEach { add(it) } }) }
        return EkoApi.get<PollApi>().votePoll(pollId, body).flatMap { it.persistFirst() }.ignoreElement()
    }
}
