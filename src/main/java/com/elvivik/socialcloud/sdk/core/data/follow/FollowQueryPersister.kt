/*
 * Persists one page of a follow-list response to the local database as a single Completable chain.
 * Files go first, then users, then follow relations, then follow counts. Each write starts only
 * after the previous one completes, and a failure in any write skips the ones after it.
 */
package com.elvivik.socialcloud.sdk.core.data.follow

import com.elvivik.socialcloud.sdk.common.QueryPersister
import com.elvivik.socialcloud.sdk.core.data.file.FileEntityMapper
import com.elvivik.socialcloud.sdk.core.data.file.FileLocalDataStore
import com.elvivik.socialcloud.sdk.core.data.follow.count.FollowCountEntityMapper
import com.elvivik.socialcloud.sdk.core.data.user.UserEntityMapper
import com.elvivik.socialcloud.sdk.core.data.user.UserLocalDataStore
import com.syvavia.ekosdk.internal.api.dto.EkoFollowListDto
import com.syvavia.ekosdk.internal.api.mapper.EkoFollowMapper
import io.reactivex.rxjava3.core.Completable

/**
 * Writes a follow response: users and their files first, then the follow relations and the
 * follow counts.
 */
internal class FollowQueryPersister : QueryPersister<EkoFollowListDto>() {

    override fun persist(dto: EkoFollowListDto): Completable {
        // The mappers run at once when persist is called. andThen subscribes each store's
        // Completable only after the previous one completes, which keeps the order above.
        return FileLocalDataStore().saveFiles(FileEntityMapper().map(dto.files))
            .andThen(UserLocalDataStore().saveUsers(UserEntityMapper().map(dto.users)))
            .andThen(FollowLocalDataStore().saveFollow(EkoFollowMapper.MAPPER.map(dto.follows)))
            .andThen(FollowLocalDataStore().saveFollowCount(FollowCountEntityMapper().map(dto.followCounts)))
    }
}
