/*
 * Reads and writes channel rows in the local user database through its channel DAOs, keeping no
 * state of its own because every call fetches the database again with UserDatabase.get(). Writes
 * go through saveChannels, while reads return a single row at once, a Flowable that streams
 * changes, or a PagingSource for paged lists. Queries scoped to the current user get the active
 * user id from a new SessionLocalDataStore on each call.
 */
package com.elvivik.socialcloud.sdk.chat.data.channel

import androidx.paging.PagingSource

import com.elvivik.socialcloud.sdk.chat.channel.AmityChannel
import com.elvivik.socialcloud.sdk.chat.channel.AmityChannelFilter
import com.elvivik.socialcloud.sdk.core.AmityTags
import com.elvivik.socialcloud.sdk.core.data.session.SessionLocalDataStore
import com.syvavia.ekosdk.EkoChannelWithMembershipAndExtra
import com.syvavia.ekosdk.internal.EkoChannelEntity
import com.syvavia.ekosdk.internal.data.UserDatabase
import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable

import org.joda.time.DateTime

internal class ChannelLocalDataStore {

    /**
     * fromAction delays the DAO save until the Completable is subscribed, and anything the save
     * throws is passed on as the Completable's error.
     */
    fun saveChannels(channels: List<EkoChannelEntity>): Completable {
        return Completable.fromAction {
            UserDatabase.get().channelDao().save(channels)
        }
    }

    /**
     * Gives one nullable snapshot instead of the stream that observeChannel returns.
     */
    fun getChannel(channelId: String): EkoChannelEntity? {
        return UserDatabase.get().channelDao().getByIdNow(channelId)
    }

    fun observeChannel(channelId: String): Flowable<EkoChannelEntity> {
        return UserDatabase.get().channelDao().getChannel(channelId)
    }

    /**
     * The active user id is read once, when this method is called, so the returned stream stays
     * tied to that user.
     */
    fun getAllJoinedChannels(): Flowable<List<EkoChannelWithMembershipAndExtra>> {
        return UserDatabase.get().channelDao().getAllJoinedChannels(SessionLocalDataStore().getActiveUserId())
    }

    fun getChannelPagingSource(
        types: Set<AmityChannel.Type>,
        filter: AmityChannelFilter,
        includingTags: AmityTags,
        excludingTags: AmityTags,
        isDeleted: Boolean?
    ): PagingSource<Int, EkoChannelEntity> =
        UserDatabase.get().channelPagingDao().getChannelPagingSource(
            types,
            filter,
            includingTags,
            excludingTags,
            isDeleted
        )

    fun getLatestChannel(
        types: Set<AmityChannel.Type>,
        filter: AmityChannelFilter,
        includingTags: AmityTags,
        excludingTags: AmityTags,
        isDeleted: Boolean?,
        dynamicQueryStreamKeyCreator: DynamicQueryStreamKeyCreator,
        nonce: Int
    ): Flowable<EkoChannelEntity> {
        // Types and tags are turned into arrays for the DAO. The stream key is reduced to the hash
        // code of its map, so creators with equal maps give the same value. DateTime.now() is
        // taken once, when this method is called, not on each emission.
        return UserDatabase.get().channelDao().getLatestChannel(
            ChannelHelper.getChannelTypes(types).toTypedArray(),
            SessionLocalDataStore().getActiveUserId(),
            filter.memberships.toTypedArray(),
            includingTags.toTypedArray(),
            excludingTags.toTypedArray(),
            isDeleted,
            dynamicQueryStreamKeyCreator.toMap().hashCode(),
            nonce,
            DateTime.now()
        )
    }
}
