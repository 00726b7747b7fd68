/*
 * Saves a reaction list response into local storage: the users it carries are mapped and saved
 * first, then the reactions mapped from the whole response, and the chain is returned as the
 * RxJava 2 Completable the override requires.
 */
package com.elvivik.socialcloud.sdk.core.data.reaction

import com.elvivik.socialcloud.sdk.common.LegacyQueryPersister
import com.elvivik.socialcloud.sdk.core.data.user.UserEntityMapper
import com.elvivik.socialcloud.sdk.core.data.user.UserLocalDataStore
import com.elvivik.socialcloud.sdk.core.reaction.ReactionReferenceType
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.api.dto.EkoReactionAndUserListDto
import io.reactivex.Completable

internal class ReactionQueryPersister(
        val referenceType: ReactionReferenceType,
        val referenceId: String,
) : LegacyQueryPersister<EkoReactionAndUserListDto>() {

    override fun persist(dto: EkoReactionAndUserListDto): Completable {
        // andThen starts the reaction save only after the user save completes, so if saving users
        // fails, no reactions are written.
        val completable = UserLocalDataStore()
                .saveUsers(UserEntityMapper().map(dto.users))
                .andThen(
                        ReactionLocalDataStore()
                                .saveReactions(ReactionEntityMapper().map(dto))
                )
        return completable.toV2()
    }

}
