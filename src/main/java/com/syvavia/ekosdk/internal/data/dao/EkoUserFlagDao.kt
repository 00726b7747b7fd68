/*
 * Room DAO over user_flag, keyed by userId, giving EkoUserFlag rows the id lookups and clear-all
 * of EkoObjectDao.
 */
package com.syvavia.ekosdk.internal.data.dao

import androidx.room.Dao
import androidx.room.Query
import com.syvavia.ekosdk.internal.data.model.EkoUserFlag

@Dao
internal abstract class EkoUserFlagDao : EkoObjectDao<EkoUserFlag>() {

    /**
     * Returns null when the user has no flag row.
     */
    @Query("SELECT * FROM user_flag WHERE userId = :id LIMIT 1")
    abstract override fun getByIdNow(id: String): EkoUserFlag?

    @Query("SELECT * FROM user_flag WHERE userId IN (:ids)")
    abstract override fun getByIdsNow(ids: List<String>): List<EkoUserFlag>

    @Query("DELETE FROM user_flag")
    abstract override fun deleteAll()
}
