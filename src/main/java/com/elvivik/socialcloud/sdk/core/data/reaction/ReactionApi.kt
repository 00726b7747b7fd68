/*
 * Declares the Retrofit endpoints that add, list and remove reactions. Each endpoint returns a
 * Single of its response DTO.
 */
package com.elvivik.socialcloud.sdk.core.data.reaction

import com.elvivik.socialcloud.sdk.core.data.reaction.dto.ReactionAddedDto
import com.elvivik.socialcloud.sdk.core.data.reaction.dto.ReactionRemovedDto
import com.syvavia.ekosdk.internal.api.dto.EkoReactionAndUserListDto
import com.syvavia.ekosdk.internal.api.socket.request.AddReactionRequest
import com.syvavia.ekosdk.internal.api.socket.request.RemoveReactionRequest
import io.reactivex.rxjava3.core.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.Query

internal interface ReactionApi {
    @POST("api/v2/reactions")
    fun addReaction(@Body request: AddReactionRequest): Single<ReactionAddedDto>

    /**
     * Retrofit leaves out query parameters whose value is null, so the null defaults omit
     * reactionName, limit and token. encoded = true sends the options[...] keys as written instead
     * of percent-encoding the brackets.
     */
    @GET("api/v3/reactions")
    fun queryReactions(
        @Query("referenceType") referenceType: String,
        @Query("referenceId") referenceId: String,
        @Query("reactionName") reactionName: String? = null,
        @Query(value = "options[limit]", encoded = true) limit: Int? = null,
        @Query(value = "options[token]", encoded = true) token: String? = null,
    ): Single<EkoReactionAndUserListDto>

    @HTTP(method = "DELETE", path = "api/v2/reactions", hasBody = true)
    fun removeReaction(@Body request: RemoveReactionRequest): Single<ReactionRemovedDto>
}
