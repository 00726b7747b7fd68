/*
 * Room DAO over the poll table, keyed by pollId, giving PollEntity rows the single-id, multi-id
 * and clear-all operations of EkoObjectDao.
 */
package com.syvavia.ekosdk.internal.data.dao

import androidx.room.Dao
import androidx.room.Query
import com.syvavia.ekosdk.internal.entity.PollEntity

@Dao
internal abstract class PollDao : EkoObjectDao<PollEntity>() {

    @Query("SELECT * FROM poll WHERE pollId = :id LIMIT 1")
    abstract override fun getByIdNow(id: String): PollEntity?

    @Query("SELECT * FROM poll WHERE pollId IN (:ids)")
    abstract override fun getByIdsNow(ids: List<String>): List<PollEntity>

    @Query("DELETE FROM poll")
    abstract override fun deleteAll()
}
