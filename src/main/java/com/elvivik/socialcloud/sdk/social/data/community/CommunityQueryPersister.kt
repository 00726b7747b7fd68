/*
 * Turns one CommunityListDto into entities, using one mapper per kind. Each kind is saved through
 * its matching local data store, in a chain where each save starts only after the one before it
 * completes.
 */
package com.elvivik.socialcloud.sdk.social.data.community

import com.elvivik.socialcloud.sdk.common.QueryPersister
import com.elvivik.socialcloud.sdk.core.data.file.FileEntityMapper
import com.elvivik.socialcloud.sdk.core.data.file.FileLocalDataStore
import com.elvivik.socialcloud.sdk.core.data.user.UserEntityMapper
import com.elvivik.socialcloud.sdk.core.data.user.UserLocalDataStore
import com.elvivik.socialcloud.sdk.social.data.category.CategoryEntityMapper
import com.elvivik.socialcloud.sdk.social.data.category.CategoryLocalDataStore
import com.elvivik.socialcloud.sdk.social.data.community.membership.CommunityMembershipEntityMapper
import com.elvivik.socialcloud.sdk.social.data.community.membership.CommunityMembershipLocalDataStore
import com.syvavia.ekosdk.internal.api.dto.CommunityListDto
import io.reactivex.rxjava3.core.Completable

/**
 * Writes a community response (query, join/leave, realtime event) to the local stores: files and
 * users first, then categories and memberships, the communities last so their observers see
 * complete rows.
 */
class CommunityQueryPersister : QueryPersister<CommunityListDto>() {

    override fun persist(dto: CommunityListDto): Completable {
        // All five mapper calls run at once while this chain is built. andThen subscribes each
        // save only after the previous one completes, so a failing store ends the chain and skips
        // the stores after it.
        return FileLocalDataStore().saveFiles(FileEntityMapper().map(dto.files))
            .andThen(UserLocalDataStore().saveUsers(UserEntityMapper().map(dto.users)))
            .andThen(CategoryLocalDataStore().saveCategories(CategoryEntityMapper().map(dto.categories)))
            .andThen(
                CommunityMembershipLocalDataStore().saveMemberships(
                    CommunityMembershipEntityMapper().map(dto.communityUsers)
                )
            )
            .andThen(CommunityLocalDataStore().saveCommunities(CommunityEntityMapper().map(dto.communities)))
    }
}
