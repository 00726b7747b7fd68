/*
 * Room access to channel_membership rows. getDataSource and getLatestChannelMembership are
 * wrappers that turn the caller's options into the flags their @Query Impl methods need. A
 * hasMemberships flag lets an empty list match all rows, a newestFirst flag comes from the sort
 * option, and the hash is passed as a string. The paged list and the latest-change query apply the
 * same membership and mute filters.
 */
package com.syvavia.ekosdk.internal.data.dao

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Query
import com.elvivik.socialcloud.sdk.chat.channel.AmityChannelMembershipSortOption
import com.elvivik.socialcloud.sdk.core.permission.AmityRoles
import com.syvavia.ekosdk.internal.entity.ChannelMembershipEntity
import io.reactivex.rxjava3.core.Flowable
import org.joda.time.DateTime

/**
 * Channel memberships. Roles are not stored with the membership rows, so the role arguments take
 * no part in the local queries (the server applies them).
 */
@Dao
internal abstract class EkoChannelMembershipDao : EkoObjectDao<ChannelMembershipEntity>() {

    @Query("SELECT * FROM channel_membership WHERE id = :id LIMIT 1")
    abstract override fun getByIdNow(id: String): ChannelMembershipEntity?

    @Query("SELECT * FROM channel_membership WHERE id IN (:ids)")
    abstract override fun getByIdsNow(ids: List<String>): List<ChannelMembershipEntity>

    /**
     * The Flowable re-emits on each change to the table and emits nothing while no row matches.
     */
    @Query("SELECT * FROM channel_membership WHERE channelId = :channelId AND userId = :userId LIMIT 1")
    abstract fun getByChannelIdAndUserId(channelId: String, userId: String): Flowable<ChannelMembershipEntity>

    /**
     * Blocking read that returns null when the user has no row in the channel.
     */
    @Query("SELECT * FROM channel_membership WHERE channelId = :channelId AND userId = :userId LIMIT 1")
    abstract fun getByChannelIdAndUserIdNow(channelId: String, userId: String): ChannelMembershipEntity?

    @Query("UPDATE channel_membership SET membership = :membership WHERE channelId = :channelId AND userId = :userId")
    abstract fun updateMembership(channelId: String, userId: String, membership: String)

    /**
     * Rewrites the user's rows unchanged so that observers of the memberships see the user again.
     */
    @Query("UPDATE channel_membership SET userId = userId WHERE userId = :userId")
    abstract fun updateUser(userId: String)

    /**
     * Removes only the given channel's rows; other channels keep theirs.
     */
    @Query("DELETE FROM channel_membership WHERE channelId = :channelId")
    abstract fun deleteAllFromChannel(channelId: String)

    /**
     * memberships.isNotEmpty() becomes hasMemberships, so an empty list turns the membership
     * filter off instead of matching nothing. Only LAST_CREATED selects newest first; every other
     * sort option gives oldest first.
     */
    fun getDataSource(
        channelId: String,
        role: AmityRoles,
        memberships: List<String>,
        isMuted: Boolean?,
        sortOption: AmityChannelMembershipSortOption
    ): DataSource.Factory<Int, ChannelMembershipEntity> =
        getDataSourceImpl(channelId, memberships.isNotEmpty(), memberships, isMuted,
            sortOption == AmityChannelMembershipSortOption.LAST_CREATED)

    /**
     * When newestFirst is 1, the CASE yields createdAt and the first key sorts descending. When it
     * is 0, the CASE yields NULL for every row, the first key ties, and createdAt ASC decides. For
     * example, rows created at 1, 2 and 3 come out as 3, 2, 1 or as 1, 2, 3. A null isMuted skips
     * the mute filter.
     */
    @Query("SELECT * FROM channel_membership WHERE channelId = :channelId" +
            " AND (:hasMemberships = 0 OR membership IN (:memberships))" +
            " AND (:isMuted IS NULL OR isMuted = :isMuted)" +
            " ORDER BY CASE WHEN :newestFirst = 1 THEN createdAt END DESC, createdAt ASC")
    abstract fun getDataSourceImpl(
        channelId: String,
        hasMemberships: Boolean,
        memberships: List<String>,
        isMuted: Boolean?,
        newestFirst: Boolean
    ): DataSource.Factory<Int, ChannelMembershipEntity>

    /**
     * The membership of the channel updated after now that the query stream does not hold yet; it
     * tells the paging reactor that a member changed.
     */
    fun getLatestChannelMembership(
        channelId: String,
        memberships: List<String>,
        isMuted: Boolean?,
        roles: AmityRoles,
        hash: Int,
        nonce: Int,
        now: DateTime
    ): Flowable<ChannelMembershipEntity> =
        getLatestChannelMembershipImpl(channelId, memberships.isNotEmpty(), memberships, isMuted, hash.toString(), nonce, now)

    /**
     * now is a fixed bound, so only memberships updated after it qualify. userIds already listed
     * in amity_paging_id under this hash and nonce are excluded, so a member the stream has
     * already paged in stops counting. LIMIT 1 with updatedAt DESC returns the most recently
     * updated such member, or nothing.
     */
    @Query("SELECT * FROM channel_membership WHERE channelId = :channelId" +
            " AND (:hasMemberships = 0 OR membership IN (:memberships))" +
            " AND (:isMuted IS NULL OR isMuted = :isMuted)" +
            " AND updatedAt > :now" +
            " AND userId NOT IN (SELECT id FROM amity_paging_id WHERE hash = :hash AND nonce = :nonce)" +
            " ORDER BY updatedAt DESC LIMIT 1")
    abstract fun getLatestChannelMembershipImpl(
        channelId: String,
        hasMemberships: Boolean,
        memberships: List<String>,
        isMuted: Boolean?,
        hash: String,
        nonce: Int,
        now: DateTime
    ): Flowable<ChannelMembershipEntity>

    /**
     * Clears every membership of every channel.
     */
    @Query("DELETE FROM channel_membership")
    abstract override fun deleteAll()
}
