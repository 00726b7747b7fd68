package com.syvavia.ekosdk.internal.api.mapper

import com.syvavia.ekosdk.internal.api.dto.EkoFollowEventDto
import com.syvavia.ekosdk.internal.data.UserDatabase

/**
 * Stores a realtime follow event (the users, the follow relations and the changed counts) on the
 * calling thread, in one transaction.
 */
internal object EkoFollowEventPersister {

    fun persist(dto: EkoFollowEventDto) {
        UserDatabase.get().runInTransaction {
            EkoUserListPersister.persist(dto.users)
            EkoFollowListPersister.persist(dto.follows)
            UserDatabase.get().followCountDao().save(EkoFollowCountMapper.MAPPER.map(dto.followCounts))
        }
    }
}
