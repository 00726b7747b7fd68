/*
 * Room DAO for stored community-category paging tokens, read through a raw query and written with
 * replace-on-conflict.
 */
package com.syvavia.ekosdk.internal.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.RawQuery
import androidx.sqlite.db.SimpleSQLiteQuery

import com.syvavia.ekosdk.internal.data.model.EkoCommunityCategoryQueryToken

import io.reactivex.Completable
import io.reactivex.Maybe

@Dao
abstract class AmityCommunityCategoryQueryTokenDao : AmityPagingTokenDao<EkoCommunityCategoryQueryToken> {

    /**
     * A token whose primary key already exists overwrites the stored row rather than failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertToken(token: EkoCommunityCategoryQueryToken) : Completable

    override fun tableName() = "community_category_query_token"

    /**
     * Completes empty when no row matches the query.
     */
    @RawQuery(observedEntities = [EkoCommunityCategoryQueryToken::class])
    abstract override fun queryToken(query: SimpleSQLiteQuery): Maybe<EkoCommunityCategoryQueryToken>
}
