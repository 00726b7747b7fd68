// Stand-in for the social SDK's companion library co.amity.rxremotemediator (not served): the two
// Room tables it owns. Both must be listed in the @Database entities of the database that returns
// AmityQueryTokenDao.
package co.amity.rxremotemediator

import androidx.room.Entity

/**
 * The tokens of one fetched page of a query stream (hash of the query parameters + nonce).
 * pageIndex is 0 for the first page, +1 per page fetched with next, -1 per page fetched with
 * previous.
 */
@Entity(tableName = AmityQueryTokenEntity.TABLE, primaryKeys = ["hash", "nonce", "pageIndex"])
class AmityQueryTokenEntity(
    val hash: String,
    val nonce: Int,
    val pageIndex: Int,
    val next: String?,
    val previous: String?
) {
    companion object {
        const val TABLE = "amity_query_token"
    }
}

/**
 * One row id that a query stream holds, with its place in the stream's order.
 */
@Entity(tableName = AmityPagingIdEntity.TABLE, primaryKeys = ["hash", "nonce", "id"])
class AmityPagingIdEntity(
    val hash: String,
    val nonce: Int,
    val id: String,
    val position: Long
) {
    companion object {
        const val TABLE = "amity_paging_id"
    }
}
