/*
 * Wraps the user database's membership DAOs for plain reads, paged and streamed queries, and
 * writes of channel memberships. Saving members also adds a membership for the active user in each
 * listed channel where neither the incoming list nor the database holds one. So after a save,
 * every given channel has a row for that user. Query methods hand their filters to the DAOs, and
 * updates store a membership type by its API key.
 */
package com.elvivik.socialcloud.sdk.chat.data.channel.membership

import androidx.paging.PagingSource
import com.elvivik.socialcloud.sdk.chat.channel.AmityChannelMembershipSortOption
import com.elvivik.socialcloud.sdk.core.data.session.SessionLocalDataStore
import com.elvivik.socialcloud.sdk.core.permission.AmityRoles
import com.elvivik.socialcloud.sdk.core.user.AmityMembershipType
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.entity.ChannelMembershipEntity
import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import org.joda.time.DateTime

class ChannelMembershipLocalDataStore {

    fun saveChannelMembers(
        members: List<ChannelMembershipEntity>,
        channelIds: List<String>
    ): Completable {
        // Nothing runs until the Completable is subscribed. The given members are written before
        // the missing memberships are worked out.
        return Completable.fromAction {
            UserDatabase.get().channelMembershipDao().save(members)
            createMissingMemberships(members, channelIds).let {
                // The second write is skipped when every channel already has the active user's
                // membership.
                if (it.isNotEmpty()) UserDatabase.get().channelMembershipDao().save(it)
            }
        }
    }

    /**
     * Creates a local membership for the active user in each channel
     * where neither the given members nor local storage already have one.
     */
    private fun createMissingMemberships(
        members: List<ChannelMembershipEntity>,
        channelIds: List<String>
    ): List<ChannelMembershipEntity> {
        val arr: MutableList<ChannelMembershipEntity> = mutableListOf()
        channelIds.forEach {
            // The active user id is read again for each channel id. With an empty channel list,
            // nothing is created.
            val currentUserId = SessionLocalDataStore().getActiveUserId()
            val memberships =
                members.find { channelMembership -> channelMembership.channelId == it && channelMembership.userId == currentUserId }
            // The database lookup runs for every channel, even when the incoming list already
            // matched.
            val member = getChannelMember(it, currentUserId)
            // Example: for channels a and b, if the list holds the user in a and storage has
            // nothing for b, only b gets a new entity.
            if (memberships == null && member == null) {
                arr.add(ChannelMembershipEntity.create(it, currentUserId))
            }
        }
        return arr
    }

    fun getChannelMembershipPagingSource(
        channelId: String,
        memberships: List<AmityMembershipType>,
        isMuted: Boolean?,
        roles: AmityRoles,
        sortOption: AmityChannelMembershipSortOption?
    ): PagingSource<Int, ChannelMembershipEntity> {
        return UserDatabase.get().channelMembershipPagingDao()
            .getChannelMembershipPagingSource(channelId, memberships, isMuted, roles, sortOption)
    }

    fun getChannelMemberSearchPagingSource(
        channelId: String,
        keyword: String,
        memberships: List<AmityMembershipType>,
        isMuted: Boolean?,
        roles: AmityRoles
    ): PagingSource<Int, ChannelMembershipEntity> {
        return UserDatabase.get().channelMemberSearchPagingDao().getChannelMembershipPagingSource(
            channelId,
            keyword,
            memberships,
            isMuted,
            roles
        )
    }

    fun getLatestChannel(
        channelId: String,
        memberships: List<AmityMembershipType>,
        isMuted: Boolean?,
        roles: AmityRoles,
        dynamicQueryStreamKeyCreator: DynamicQueryStreamKeyCreator,
        nonce: Int
    ): Flowable<ChannelMembershipEntity> {
        // Membership types reach the DAO as their API keys rather than as enum values.
        return UserDatabase.get().channelMembershipDao().getLatestChannelMembership(
            channelId,
            memberships.map { it.apiKey },
            isMuted,
            roles,
            dynamicQueryStreamKeyCreator.toMap().hashCode(),
            nonce,
            DateTime.now()
        )
    }

    fun getChannelMember(channelId: String, userId: String): ChannelMembershipEntity? {
        // Returns the row directly, with null when none is stored, unlike observeChannelMember,
        // which streams it.
        return UserDatabase.get().channelMembershipDao().getByChannelIdAndUserIdNow(channelId, userId)
    }

    fun observeChannelMember(channelId: String, userId: String): Flowable<ChannelMembershipEntity> =
        UserDatabase.get().channelMembershipDao().getByChannelIdAndUserId(channelId, userId)

    fun updateMembership(channelId: String, userId: String, membership: AmityMembershipType) {
        // Stores the type's API key for this channel and user pair.
        UserDatabase.get().channelMembershipDao()
            .updateMembership(channelId, userId, membership.apiKey)
    }

    /**
     * The server refused the user as banned from the channel, so the cached membership says so.
     */
    fun handleMembershipBanned(channelId: String, userId: String) {
        updateMembership(channelId, userId, AmityMembershipType.BANNED)
    }

    fun notifyUserUpdate(userId: String) {
        // Only a user id is passed, so the DAO call has no channel filter.
        UserDatabase.get().channelMembershipDao().updateUser(userId)
    }
}
