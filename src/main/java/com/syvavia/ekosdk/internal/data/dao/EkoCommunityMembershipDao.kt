/*
 * Room access to community_membership. getMembers builds its SQL at run time, because the number
 * of role filters varies, and binds every value as a parameter. It runs the query through the
 * @RawQuery getMembersImpl, which Room watches on the membership table.
 */
package com.syvavia.ekosdk.internal.data.dao

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Query
import androidx.room.RawQuery
import androidx.sqlite.db.SimpleSQLiteQuery
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityMembershipSortOption
import com.syvavia.ekosdk.internal.entity.CommunityMembershipEntity

@Dao
internal abstract class EkoCommunityMembershipDao : EkoObjectDao<CommunityMembershipEntity>() {

    @Query("SELECT * FROM community_membership WHERE id = :id LIMIT 1")
    abstract override fun getByIdNow(id: String): CommunityMembershipEntity?

    @Query("SELECT * FROM community_membership WHERE id IN (:ids)")
    abstract override fun getByIdsNow(ids: List<String>): List<CommunityMembershipEntity>

    @Query("SELECT * FROM community_membership WHERE communityId = :communityId AND userId = :userId LIMIT 1")
    abstract fun getByCommunityIdAndUserIdNow(communityId: String, userId: String): CommunityMembershipEntity?

    /**
     * The members of the community whose membership is one of memberships and who hold any of the
     * roles (all members when roles is null or empty), oldest or newest first.
     */
    fun getMembers(
        communityId: String,
        roles: List<String>?,
        memberships: List<String>,
        sortBy: AmityCommunityMembershipSortOption
    ): DataSource.Factory<Int, CommunityMembershipEntity> {
        // args must follow the order of the ? marks appended below: the community id, then the
        // memberships, then the role patterns.
        val args = ArrayList<Any>()
        val sql = StringBuilder("SELECT * FROM community_membership WHERE communityId = ?")
        args.add(communityId)
        // One ? is appended per membership, and an empty memberships list yields IN (), which
        // SQLite evaluates as false for every row.
        sql.append(" AND communityMembership IN (").append(memberships.joinToString(", ") { "?" }).append(")")
        args.addAll(memberships)
        if (!roles.isNullOrEmpty()) {
            // Each role becomes a LIKE on the roles column, joined by OR. For example, roles [mod,
            // admin] add (roles LIKE ? OR roles LIKE ?), bound to %"mod"% and %"admin"%. The
            // quotes keep mod from matching moderator.
            sql.append(" AND (").append(roles.joinToString(" OR ") { "roles LIKE ?" }).append(")")
            roles.forEach { args.add("%\"$it\"%") }
        }
        // Only FIRST_CREATED sorts oldest first; any other option sorts newest first.
        sql.append(" ORDER BY createdAt ")
            .append(if (sortBy == AmityCommunityMembershipSortOption.FIRST_CREATED) "ASC" else "DESC")
        return getMembersImpl(SimpleSQLiteQuery(sql.toString(), args.toTypedArray()))
    }

    /**
     * A raw query names no tables that Room can see, so observedEntities is what makes Room
     * invalidate the data source when community_membership changes.
     */
    @RawQuery(observedEntities = [CommunityMembershipEntity::class])
    abstract fun getMembersImpl(query: SimpleSQLiteQuery): DataSource.Factory<Int, CommunityMembershipEntity>

    /**
     * Removes every membership of every community.
     */
    @Query("DELETE FROM community_membership")
    abstract override fun deleteAll()
}
