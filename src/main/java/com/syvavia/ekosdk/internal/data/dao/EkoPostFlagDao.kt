/*
 * Room DAO over post_flag, keyed by postId, giving EkoPostFlag rows the id lookups and clear-all
 * of EkoObjectDao.
 */
package com.syvavia.ekosdk.internal.data.dao

import androidx.room.Dao
import androidx.room.Query
import com.syvavia.ekosdk.internal.data.model.EkoPostFlag

@Dao
internal abstract class EkoPostFlagDao : EkoObjectDao<EkoPostFlag>() {

    /**
     * Returns null when the post has no flag row.
     */
    @Query("SELECT * FROM post_flag WHERE postId = :id LIMIT 1")
    abstract override fun getByIdNow(id: String): EkoPostFlag?

    @Query("SELECT * FROM post_flag WHERE postId IN (:ids)")
    abstract override fun getByIdsNow(ids: List<String>): List<EkoPostFlag>

    @Query("DELETE FROM post_flag")
    abstract override fun deleteAll()
}
