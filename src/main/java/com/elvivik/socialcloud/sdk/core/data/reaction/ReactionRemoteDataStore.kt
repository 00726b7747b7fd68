/*
 * Sends reaction queries and add and remove requests to the server through the ReactionApi
 * obtained from EkoApi, and returns each response as an RxJava 3 Single; reference types are sent
 * as their value field.
 */
package com.elvivik.socialcloud.sdk.core.data.reaction

import com.elvivik.socialcloud.sdk.core.data.reaction.dto.ReactionAddedDto
import com.elvivik.socialcloud.sdk.core.data.reaction.dto.ReactionRemovedDto
import com.elvivik.socialcloud.sdk.core.reaction.ReactionReferenceType
import com.syvavia.ekosdk.internal.api.EkoApi
import com.syvavia.ekosdk.internal.api.dto.EkoReactionAndUserListDto
import com.syvavia.ekosdk.internal.api.socket.request.AddReactionRequest
import com.syvavia.ekosdk.internal.api.socket.request.RemoveReactionRequest
import io.reactivex.rxjava3.core.Single

internal class ReactionRemoteDataStore {

  fun getReactions(
          referenceType: ReactionReferenceType,
          referenceId: String,
          reactionName: String? = null,
          limit: Int? = null,
          token: String? = null
  ): Single<EkoReactionAndUserListDto> {
    return EkoApi.get(ReactionApi::class).queryReactions(
            referenceType.value,
            referenceId,
            if (reactionName?.isEmpty() == true) null else reactionName,
            limit,
            token
    )
  }

  fun addReaction(referenceType: ReactionReferenceType, referenceId: String, reactionName: String): Single<ReactionAddedDto> {
    // fromCallable defers building the request until subscription, so nothing is sent unless the
    // Single is subscribed, and a failure while building the request arrives as the Single's
    // error.
    return Single.fromCallable {
      AddReactionRequest(
              referenceType.value, referenceId, reactionName
      )
    }.flatMap {
      EkoApi.get(ReactionApi::class).addReaction(it)
    }
  }

  fun removeReaction(referenceType: ReactionReferenceType, referenceId: String, reactionName: String): Single<ReactionRemovedDto> {
    // The request is built lazily here in the same way as addReaction's request.
    return Single.fromCallable {
      RemoveReactionRequest(
              referenceType.value, referenceId, reactionName
      )
    }.flatMap {
      EkoApi.get(ReactionApi::class).removeReaction(it)
    }
  }

}
