/*
 * Writes a batch of poll DTOs to the user database, running the work inside a single database
 * transaction.
 */
package com.syvavia.ekosdk.internal.api.mapper

import com.syvavia.ekosdk.internal.api.dto.EkoPollDto
import com.syvavia.ekosdk.internal.data.UserDatabase

internal class EkoPollPersister : EkoObjectPersister() {

    companion object {

        fun persist(dtoList: List<EkoPollDto>) {
            val database = UserDatabase.get()
            database.runInTransaction(PollPersistRunnable(dtoList, database))
        }
    }
}
