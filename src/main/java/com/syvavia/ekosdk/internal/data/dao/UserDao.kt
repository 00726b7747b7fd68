/*
 * Room DAO over the user table, keyed by userId, with the EkoObjectDao lookups and an observable
 * read of one user.
 */
package com.syvavia.ekosdk.internal.data.dao

import androidx.room.Dao
import androidx.room.Query
import com.syvavia.ekosdk.UserEntity
import io.reactivex.rxjava3.core.Flowable

@Dao
internal abstract class UserDao : EkoObjectDao<UserEntity>() {

    @Query("SELECT * FROM user WHERE userId = :id LIMIT 1")
    abstract override fun getByIdNow(id: String): UserEntity?

    @Query("SELECT * FROM user WHERE userId IN (:ids)")
    abstract override fun getByIdsNow(ids: List<String>): List<UserEntity>

    /**
     * Unlike getByIdNow, this observes the row and emits again after changes to the user table.
     */
    @Query("SELECT * FROM user WHERE userId = :userId LIMIT 1")
    abstract fun getById(userId: String): Flowable<UserEntity>

    @Query("DELETE FROM user")
    abstract override fun deleteAll()
}
