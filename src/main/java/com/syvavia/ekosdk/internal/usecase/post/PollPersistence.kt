/*
 * Saves mapped poll entities and builds an AmityPoll from one of them; toModel resolves answer
 * type and status through enumOf.
 */
package com.syvavia.ekosdk.internal.usecase.post

import com.elvivik.socialcloud.sdk.social.data.poll.PollEntityMapper
import com.elvivik.socialcloud.sdk.social.data.poll.PollLocalDataStore
import com.elvivik.socialcloud.sdk.social.feed.AmityPoll
import com.syvavia.ekosdk.internal.entity.PollEntity
import io.reactivex.rxjava3.core.Single

/**
 * Stores the polls of a response and returns the first one.
 */
internal fun PollListResponse.persistFirst(): Single<AmityPoll> {
    val entities = PollEntityMapper().map(polls)
    // fromCallable defers first() until the save completes; an empty poll list makes first() throw
    // NoSuchElementException, which is delivered as the Single's error.
    return PollLocalDataStore().savePolls(entities)
        .andThen(Single.fromCallable { entities.first().toModel() })
}

internal fun PollEntity.toModel() = AmityPoll(
    pollId, userId, question, answers, AmityPoll.AnswerType.enumOf(answerType),
    AmityPoll.Status.enumOf(status), closedAt, isDeleted, isVoted, createdAt, updatedAt
)
