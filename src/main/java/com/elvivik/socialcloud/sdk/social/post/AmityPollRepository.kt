/*
 * Gives the poll operations one entry point and holds no state. Each method creates a fresh use
 * case, runs it with the poll id and converts the result to an RxJava 2 type. Creation only
 * returns a builder; no request is made until its create() is called.
 */
package com.elvivik.socialcloud.sdk.social.post

import com.elvivik.socialcloud.sdk.social.feed.AmityPoll
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.usecase.post.PollCloseUseCase
import com.syvavia.ekosdk.internal.usecase.post.PollDeleteUseCase
import com.syvavia.ekosdk.internal.usecase.post.PollGetUseCase
import com.syvavia.ekosdk.internal.usecase.post.PollVoteUseCase
import io.reactivex.Completable
import io.reactivex.Flowable

class AmityPollRepository {

    fun createPoll(question: String): AmityPollBuilder.Builder {
        return AmityPollBuilder.Builder(question)
    }

    fun getPoll(pollId: String): Flowable<AmityPoll> {
        return PollGetUseCase().execute(pollId).toV2()
    }

    fun closePoll(pollId: String): Completable {
        return PollCloseUseCase().execute(pollId).toV2()
    }

    fun deletePoll(pollId: String): Completable {
        return PollDeleteUseCase().execute(pollId).toV2()
    }

    /**
     * The answer ids are passed as given, with no duplicate or empty-list check at this level.
     */
    fun vote(pollId: String, answerIds: List<String>): Completable {
        return PollVoteUseCase().execute(pollId, answerIds).toV2()
    }
}
