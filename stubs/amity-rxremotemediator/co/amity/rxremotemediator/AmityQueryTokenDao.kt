// Stand-in for the social SDK's companion library co.amity.rxremotemediator (not served): the Room
// DAO that keeps page tokens and paging ids for PageKeyedRxRemoteMediator.
package co.amity.rxremotemediator

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
abstract class AmityQueryTokenDao {

    @Query("SELECT * FROM amity_query_token WHERE hash = :hash AND nonce = :nonce ORDER BY pageIndex ASC LIMIT 1")
    abstract fun getFirstToken(hash: String, nonce: Int): AmityQueryTokenEntity?

    @Query("SELECT * FROM amity_query_token WHERE hash = :hash AND nonce = :nonce ORDER BY pageIndex DESC LIMIT 1")
    abstract fun getLastToken(hash: String, nonce: Int): AmityQueryTokenEntity?

    @Query("SELECT MIN(position) FROM amity_paging_id WHERE hash = :hash AND nonce = :nonce")
    abstract fun getMinPosition(hash: String, nonce: Int): Long?

    @Query("SELECT MAX(position) FROM amity_paging_id WHERE hash = :hash AND nonce = :nonce")
    abstract fun getMaxPosition(hash: String, nonce: Int): Long?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertToken(token: AmityQueryTokenEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertPagingIds(ids: List<AmityPagingIdEntity>)

    @Query("DELETE FROM amity_query_token WHERE hash = :hash AND nonce = :nonce")
    abstract fun deleteTokens(hash: String, nonce: Int)

    @Query("DELETE FROM amity_paging_id WHERE hash = :hash AND nonce = :nonce")
    abstract fun deletePagingIds(hash: String, nonce: Int)

    /** Replaces everything the stream held with its first page. */
    @Transaction
    open fun replaceWithFirstPage(token: AmityQueryTokenEntity, ids: List<AmityPagingIdEntity>) {
        deleteTokens(token.hash, token.nonce)
        deletePagingIds(token.hash, token.nonce)
        insertToken(token)
        insertPagingIds(ids)
    }

    /** Adds a page fetched by token before or after the ones held. */
    @Transaction
    open fun addPage(token: AmityQueryTokenEntity, ids: List<AmityPagingIdEntity>) {
        insertToken(token)
        insertPagingIds(ids)
    }
}
