/*
 * Room queries for comment flags that implement the EkoObjectDao lookups and clear-all, keyed by
 * commentId.
 */
package com.syvavia.ekosdk.internal.data.dao

import androidx.room.Dao
import androidx.room.Query
import com.syvavia.ekosdk.internal.data.model.EkoCommentFlagEntity

@Dao
internal abstract class EkoCommentFlagDao : EkoObjectDao<EkoCommentFlagEntity>() {

    /**
     * The id passed is the flagged comment's id, and at most one flag row is read for it.
     */
    @Query("SELECT * FROM comment_flag WHERE commentId = :id LIMIT 1")
    abstract override fun getByIdNow(id: String): EkoCommentFlagEntity?

    @Query("SELECT * FROM comment_flag WHERE commentId IN (:ids)")
    abstract override fun getByIdsNow(ids: List<String>): List<EkoCommentFlagEntity>

    /**
     * Clears the flags of every comment.
     */
    @Query("DELETE FROM comment_flag")
    abstract override fun deleteAll()
}
