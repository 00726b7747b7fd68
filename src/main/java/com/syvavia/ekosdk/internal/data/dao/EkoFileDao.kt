/*
 * Room DAO over the file table, keyed by fileId, giving EkoFileEntity rows the single-id, multi-id
 * and clear-all operations of EkoObjectDao.
 */
package com.syvavia.ekosdk.internal.data.dao

import androidx.room.Dao
import androidx.room.Query
import com.syvavia.ekosdk.internal.EkoFileEntity

@Dao
internal abstract class EkoFileDao : EkoObjectDao<EkoFileEntity>() {

    @Query("SELECT * FROM file WHERE fileId = :id LIMIT 1")
    abstract override fun getByIdNow(id: String): EkoFileEntity?

    @Query("SELECT * FROM file WHERE fileId IN (:ids)")
    abstract override fun getByIdsNow(ids: List<String>): List<EkoFileEntity>

    @Query("DELETE FROM file")
    abstract override fun deleteAll()
}
