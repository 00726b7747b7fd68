package com.elvivik.socialcloud.sdk.chat.channel

import com.elvivik.socialcloud.sdk.AmityCoreClient
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.usecase.channel.AddUsersChannelParticipationUseCase
import com.syvavia.ekosdk.internal.usecase.channel.GetChannelMemberUseCase
import com.syvavia.ekosdk.internal.usecase.channel.RemoveUsersChannelParticipationUseCase
import com.syvavia.ekosdk.internal.usecase.channel.StartReadingChannelParticipationUseCase
import com.syvavia.ekosdk.internal.usecase.channel.StopReadingChannelParticipationUseCase

import io.reactivex.Flowable
import io.reactivex.Single

class AmityChannelParticipation constructor(private val channelId: String) {

    /**
     * Retrieves the current user as a channel member.
     *
     * @return A Flowable that emits the current user as a [AmityChannelMember].
     */
    fun getMyMembership(): Flowable<AmityChannelMember> {
        // The user id is read when this method runs, not when the Flowable emits. A stream
        // obtained before a user switch keeps the earlier id.
        return GetChannelMemberUseCase().execute(channelId, AmityCoreClient.getUserId()).toV2()
    }

    /**
     * Returns a builder object for querying channel members.
     *
     * @return The [AmityChannelMembershipQuery.Builder] object.
     */
    fun getMembers(): AmityChannelMembershipQuery.Builder {
        // The returned builder starts with ALL members, no role filter and LAST_CREATED order.
        return AmityChannelMembershipQuery.Builder(channelId)
    }

    /**
     * Returns a builder object for querying channel members with keyword.
     *
     * @param keyword The keyword to search for members.
     * @return The [AmityChannelMemberSearch.Builder] object.
     */
    fun searchMembers(keyword: String): AmityChannelMemberSearch.Builder {
        // keyword is passed on as given; no trimming or empty check is done here.
        return AmityChannelMemberSearch.Builder(channelId, keyword)
    }

    /**
     * Adds a collection of users to the channel.
     *
     * @param userIds A collection of user IDs.
     *
     * @return A Single that emits an updated [AmityChannel].
     * You can handle the error return by using .onErrorReturn{}
     */
    fun addMembers(userIds: List<String>): Single<AmityChannel> {
        // Emits the channel as updated after the addition, not the added members.
        return AddUsersChannelParticipationUseCase().execute(channelId, userIds).toV2()
    }

    /**
     * Removes a collection of users from the channel.
     *
     * @param userIds A collection of user IDs.
     *
     * @return A Single that emits an updated [AmityChannel].
     * You can handle the error return by using .onErrorReturn{}
     */
    fun removeMembers(userIds: List<String>): Single<AmityChannel> {
        return RemoveUsersChannelParticipationUseCase().execute(channelId, userIds).toV2()
    }

    /**
     * Starts reading a channel for the channel member.
     */
    fun startReading() {
        // Returns nothing: any result of execute() is dropped, so the caller sees no completion or
        // error.
        StartReadingChannelParticipationUseCase().execute(channelId)
    }

    /**
     * Stops reading a channel for the channel member.
     */
    fun stopReading() {
        // As with startReading(), any result of execute() is dropped.
        StopReadingChannelParticipationUseCase().execute(channelId)
    }
}
