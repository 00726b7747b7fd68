/*
 * Posts a poll built from question, answers, answer type and optional close time, stores the
 * returned poll and emits its pollId.
 */
package com.syvavia.ekosdk.internal.usecase.post

import com.elvivik.socialcloud.sdk.social.feed.AmityPollAnswer
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.syvavia.ekosdk.internal.api.EkoApi
import io.reactivex.rxjava3.core.Single

/**
 * Creates a poll and emits its id; closedIn is in milliseconds.
 */
class PollCreateUseCase {

    fun execute(question: String, answers: List<AmityPollAnswer.Data>, answerType: String, closedIn: Long?): Single<String> {
        val body = JsonObject().apply {
            addProperty("question", question)
            add("answers", JsonArray().apply {
                // Answers keep their input order, each as an object whose data field holds the
                // answer text.
                answers.forEach { answer ->
                    add(JsonObject().apply {
                        addProperty("dataType", answer.dataType)
                        addProperty("data", answer.text)
                    })
                }
            })
            addProperty("answerType", answerType)
            // A null closedIn leaves the key out instead of sending null.
            closedIn?.let { addProperty("closedIn", it) }
        }
        return EkoApi.get<PollApi>().createPoll(body).flatMap { it.persistFirst() }.map { it.pollId }
    }
}
