package com.syvavia.ekosdk.internal.api.mapper

import com.elvivik.socialcloud.sdk.social.data.poll.PollEntityMapper
import com.syvavia.ekosdk.internal.api.dto.EkoPollDto
import com.syvavia.ekosdk.internal.data.UserDatabase

/**
 * Saves the polls of a response; run inside a database transaction by EkoPollPersister.
 */
internal class PollPersistRunnable(
    private val dtoList: List<EkoPollDto>,
    private val database: UserDatabase
) : Runnable {

    override fun run() {
        database.pollDao().save(PollEntityMapper().map(dtoList))
    }
}
