/*
 * Room DAO for paged community memberships and for inserting them. It has two paging paths, and
 * both send generated SQL through the same raw-query method. The regular query path builds its SQL
 * from a query-stream key creator. The search path passes its filters as a plain parameter map
 * instead. Both key rows on the community_membership table by userId together with the given
 * communityId.
 */
package com.syvavia.ekosdk.internal.data.dao

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.RawQuery
import androidx.sqlite.db.SimpleSQLiteQuery

import co.amity.rxremotemediator.AmityPagingDao

import com.elvivik.socialcloud.sdk.core.permission.AmityRoles
import com.syvavia.ekosdk.community.membership.query.AmityCommunityMembership
import com.syvavia.ekosdk.internal.entity.CommunityMembershipEntity
import com.syvavia.ekosdk.internal.keycreator.CommunityMembershipKeyCreator
import com.syvavia.ekosdk.internal.paging.QueryStreamPagingDao

import io.reactivex.Completable

@Dao
internal interface EkoCommunityMembershipPagingDao : QueryStreamPagingDao<CommunityMembershipEntity> {

    /**
     * Observing CommunityMembershipEntity makes every returned paging source invalidate when
     * membership rows change, including rows written by insertCommunityMembership.
     */
    @RawQuery(observedEntities = [CommunityMembershipEntity::class])
    override fun queryPagingData(sqlQuery: SimpleSQLiteQuery): PagingSource<Int, CommunityMembershipEntity>

    /**
     * REPLACE overwrites any row with the same primary key, so inserting the same membership again
     * updates it instead of failing. The returned Completable only runs the insert once it is
     * subscribed.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCommunityMembership(entities: List<CommunityMembershipEntity>): Completable

    /**
     * The composite key is userId plus communityId, so the same user in two communities is stored
     * as two separate rows. The filters, sortBy and keyword go to the key creator unchanged, even
     * when they are null.
     */
    fun queryCommunityMembership(communityId: String, roles: AmityRoles, filters: List<AmityCommunityMembership>?, sortBy: String?, keyword: String?): PagingSource<Int, CommunityMembershipEntity> = queryPagingData(
            generateQueryStreamSQL(
                    tableName = "community_membership",
                    primaryKeyColumnName = "userId",
                    additionalPrimaryKeys = mapOf("communityId" to communityId),
                    queryStreamKeyCreator = CommunityMembershipKeyCreator(communityId, roles, filters, sortBy, keyword),
                    nonce = 102,
                    order = AmityPagingDao.Order.ASC
            )
    )

    /**
     * Unlike queryCommunityMembership, this path takes no sort option and always uses ASC. Null
     * filters become an empty list and a null keyword becomes an empty string before they reach
     * the parameter map.
     */
    fun searchCommunityMembership(
            communityId: String,
            roles: AmityRoles,
            filters: List<AmityCommunityMembership>?,
            keyword: String?
    ): PagingSource<Int, CommunityMembershipEntity> = queryPagingData(
            generateSqlQuery(
                    tableName = "community_membership",
                    primaryKeyColumnName = "userId",
                    additionalPrimaryKeys = mapOf("communityId" to communityId),
                    queryParameters = mapOf(
                            "communityId" to communityId,
                            "roles" to roles,
                            "memberships" to (filters ?: emptyList<AmityCommunityMembership>()),
                            "search" to (keyword ?: "")
                    ),
                    nonce = 102,
                    order = AmityPagingDao.Order.ASC
            )
    )
}
