/*
 * Collects a poll's question, answers, answer type and optional close time through Builder.
 * create() then sends them to the poll creation use case and emits its String result as a Single.
 * Nothing is validated here: empty answers or any closedIn value reach the use case unchanged.
 */
package com.elvivik.socialcloud.sdk.social.post

import com.elvivik.socialcloud.sdk.social.feed.AmityPoll
import com.elvivik.socialcloud.sdk.social.feed.AmityPollAnswer
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.usecase.post.PollCreateUseCase
import io.reactivex.Single

class AmityPollBuilder private constructor(
    private val question: String,
    private val answers: List<AmityPollAnswer.Data>,
    private val answerType: AmityPoll.AnswerType,
    private val closedIn: Long?,
) {

    fun create(): Single<String> {
        // The answer type is sent as its apiKey string, and closedIn is null when the builder
        // never set it.
        return PollCreateUseCase().execute(question, answers, answerType.apiKey, closedIn).toV2()
    }

    class Builder(private val question: String) {

        /**
         * Defaults to an empty list, and build() does not check for at least one answer.
         */
        private var answers: List<AmityPollAnswer.Data> = emptyList()
        private var answerType: AmityPoll.AnswerType = AmityPoll.AnswerType.SINGLE
        private var closedIn: Long? = null

        fun answers(answers: List<AmityPollAnswer.Data>) = apply {
            this.answers = answers
        }

        /**
         * The default is [AmityPoll.AnswerType.SINGLE]
         * */
        fun answerType(answerType: AmityPoll.AnswerType) = apply {
            this.answerType = answerType
        }

        /**
         * The value is stored without any range check. Once set, it cannot be reset to null on
         * this builder.
         */
        fun closedIn(closedIn: Long) = apply {
            this.closedIn = closedIn
        }

        fun build(): AmityPollBuilder {
            return AmityPollBuilder(
                question = question,
                answers = answers,
                answerType = answerType,
                closedIn = closedIn
            )
        }
    }
}
