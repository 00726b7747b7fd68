/*
 * Stores fetched user-feed pages in user_feed_query_token. tableName names that table, and
 * queryToken runs a query the caller builds, returning at most one page.
 */
package com.syvavia.ekosdk.internal.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.RawQuery
import androidx.sqlite.db.SimpleSQLiteQuery
import com.syvavia.ekosdk.internal.data.model.UserFeedQueryTokenEntity
import io.reactivex.Completable
import io.reactivex.Maybe

@Dao
abstract class UserFeedQueryTokenDao : AmityPagingTokenDao<UserFeedQueryTokenEntity> {

    /**
     * REPLACE overwrites a stored page that has the same userId, sortBy, isDeleted and pageNumber.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertToken(token: UserFeedQueryTokenEntity): Completable

    override fun tableName() = "user_feed_query_token"

    @RawQuery(observedEntities = [UserFeedQueryTokenEntity::class])
    abstract override fun queryToken(query: SimpleSQLiteQuery): Maybe<UserFeedQueryTokenEntity>
}
