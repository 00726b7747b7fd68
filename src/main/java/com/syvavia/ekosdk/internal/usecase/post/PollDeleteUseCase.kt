/*
 * Deletes a poll on the server and ignores the response body, completing on success.
 */
package com.syvavia.ekosdk.internal.usecase.post

import com.syvavia.ekosdk.internal.api.EkoApi
import io.reactivex.rxjava3.core.Completable

class PollDeleteUseCase {

    fun execute(pollId: String): Completable = EkoApi.get<PollApi>().deletePoll(pollId).ignoreElement()
}
