/*
 * Holds a poll with its answers, answer type and open or closed status; unknown server keys map to
 * UNKNOWN instead of failing.
 */
package com.elvivik.socialcloud.sdk.social.feed

import org.joda.time.DateTime

data class AmityPoll(
    val pollId: String,
    val userId: String,
    val question: String,
    val answers: List<AmityPollAnswer>,
    val answerType: AnswerType,
    val status: Status,
    val closedAt: DateTime?,
    val isDeleted: Boolean,
    val isVoted: Boolean,
    val createdAt: DateTime?,
    val updatedAt: DateTime?
) {
    enum class AnswerType(val apiKey: String) {
        SINGLE("single"),
        MULTIPLE("multiple"),
        UNKNOWN("unknown");

        companion object {
            /**
             * Matches apiKey exactly, so a null key or one with different case, e.g. "Single",
             * gives UNKNOWN.
             */
            fun enumOf(value: String?): AnswerType = values().find { it.apiKey == value } ?: UNKNOWN
        }
    }

    enum class Status(val apiKey: String) {
        OPEN("open"),
        CLOSED("closed"),
        UNKNOWN("unknown");

        companion object {
            /**
             * Same fallback as AnswerType.
             */
            fun enumOf(value: String?): Status = values().find { it.apiKey == value } ?: UNKNOWN
        }
    }
}
