/*
 * Fetches a poll once, stores it, and emits it as a one-item Flowable; no later updates follow.
 */
package com.syvavia.ekosdk.internal.usecase.post

import com.elvivik.socialcloud.sdk.social.feed.AmityPoll
import com.syvavia.ekosdk.internal.api.EkoApi
import io.reactivex.rxjava3.core.Flowable

class PollGetUseCase {

    fun execute(pollId: String): Flowable<AmityPoll> =
        EkoApi.get<PollApi>().getPoll(pollId).flatMap { it.persistFirst() }.toFlowable()
}
