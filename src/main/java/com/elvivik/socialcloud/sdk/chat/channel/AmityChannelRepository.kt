package com.elvivik.socialcloud.sdk.chat.channel

import com.elvivik.socialcloud.sdk.chat.domain.channel.TotalChannelUnreadCountUseCase
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.usecase.channel.ChannelLiveObjectUseCase
import com.syvavia.ekosdk.internal.usecase.channel.FetchChannelUseCase
import com.syvavia.ekosdk.internal.usecase.channel.JoinChannelUseCase
import com.syvavia.ekosdk.internal.usecase.channel.LeaveChannelUseCase
import com.syvavia.ekosdk.internal.usecase.channel.ObserveChannelUseCase

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single

/**
 * Holds no state; every method builds a new use case or helper object, so instances are
 * interchangeable.
 */
class AmityChannelRepository {

    /**
     * Creates a channel builder object.
     *
     * @return An [AmityChannelCreatorTypeSelection] builder.
     */
    fun createChannel(): AmityChannelCreatorTypeSelection {
        return AmityChannelCreatorTypeSelection()
    }

    /**
     * Gets a channel query builder.
     *
     * @return An [AmityChannelQueryBuilder] object for querying for channel objects.
     */
    fun getChannels(): AmityChannelQueryBuilder {
        // Returns a new builder on each call; choices made on one builder do not carry over to
        // another.
        return AmityChannelQueryBuilder()
    }

    /**
     * Fetches a channel with the channel id for the corresponding channel.
     *
     * @return A Completable that completes upon successful channel fetching.
     * You can handle the error return by using .onErrorReturn{}
     */
    @Deprecated(message = "duplicated with getChannel(channelId: String)", replaceWith = ReplaceWith("getChannel(channelId: String)"), level = DeprecationLevel.WARNING)
    fun fetchChannel(channelId: String): Completable {
        // Only completes or fails. The fetched channel is not returned, so a caller reads it
        // through getChannel().
        return FetchChannelUseCase().execute(channelId).toV2()
    }

    /**
     * Observe the chatting channel object.
     *
     * @return A Reactive stream that emits the updated channel object.
     */
    @Deprecated(message = "duplicated with getChannel(channelId: String)", replaceWith = ReplaceWith("getChannel(channelId: String)"), level = DeprecationLevel.WARNING)
    fun observeChannel(channelId: String): Flowable<AmityChannel> {
        // Kept for existing callers; the deprecation names getChannel() as the replacement.
        return ObserveChannelUseCase().execute(channelId).toV2()
    }

    /**
     * Event sourced channel object.
     *
     * @return A Reactive stream that emits the updated channel object.
     */
    fun getChannel(channelId: String): Flowable<AmityChannel> {
        // Emits the channel again on each update, unlike the one-shot fetchChannel().
        return ChannelLiveObjectUseCase().execute(channelId).toV2()
    }

    /**
     * Joins a channel.
     *
     * @return A Single that emits the joined channel if a user has successfully joined it.
     * You can handle the error return by using .onErrorReturn{}
     */
    fun joinChannel(channelId: String): Single<AmityChannel> {
        // Emits the joined channel, so a caller does not need a separate fetch after joining.
        return JoinChannelUseCase().execute(channelId).toV2()
    }

    /**
     * Leaves from a channel.
     *
     * @return A Completable that completes if a user has successfully left a channel.
     * You can handle the error return by using .onErrorReturn{}
     */
    fun leaveChannel(channelId: String): Completable {
        // Completes without a value, so there is no channel object to read afterwards.
        return LeaveChannelUseCase().execute(channelId).toV2()
    }

    /**
     * Updates a channel with the channel ID.
     *
     * @return The [AmityChannelWithChannelIdUpdate.Builder] object.
     */
    fun updateChannel(channelId: String): AmityChannelWithChannelIdUpdate.Builder {
        // The builder only collects fields; build() returns an AmityChannelUpdate for this channel
        // id.
        return AmityChannelWithChannelIdUpdate.Builder(channelId)
    }

    /**
     * Total unread count of channels.
     *
     * @return A Reactive stream that emits the updated total channel unread count.
     */
    fun getTotalUnreadCount(): Flowable<Int> {
        // Takes no channel id, so the count spans all channels rather than one.
        return TotalChannelUnreadCountUseCase().execute().toV2()
    }

    /**
     * Returns a channel member participation manager.
     *
     * @param channelId The channel ID of the channel.
     * @return The [AmityChannelParticipation] object.
     */
    fun membership(channelId: String): AmityChannelParticipation {
        // Creates a new manager bound to channelId on each call; moderation() and notification()
        // behave the same way.
        return AmityChannelParticipation(channelId)
    }

    /**
     * Returns a channel moderation manager.
     *
     * @param channelId The channel ID of the channel.
     * @return The [AmityChannelModeration] object.
     */
    fun moderation(channelId: String): AmityChannelModeration {
        return AmityChannelModeration(channelId)
    }

    /**
     * Returns a channel notification manager.
     *
     * @param channelId The channel ID of the channel.
     * @return The [AmityChannelNotification] object.
     */
    fun notification(channelId: String): AmityChannelNotification {
        return AmityChannelNotification(channelId)
    }
}
