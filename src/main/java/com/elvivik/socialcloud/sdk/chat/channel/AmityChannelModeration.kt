package com.elvivik.socialcloud.sdk.chat.channel

import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.usecase.channel.AddRoleUseCase
import com.syvavia.ekosdk.internal.usecase.channel.BanUsersChannelUseCase
import com.syvavia.ekosdk.internal.usecase.channel.MuteChannelUseCase
import com.syvavia.ekosdk.internal.usecase.channel.MuteUsersChannelUseCase
import com.syvavia.ekosdk.internal.usecase.channel.RemoveRoleUseCase
import com.syvavia.ekosdk.internal.usecase.channel.UnBanUsersChannelUseCase
import com.syvavia.ekosdk.internal.usecase.channel.UnMuteChannelUseCase
import com.syvavia.ekosdk.internal.usecase.channel.UnMuteUsersChannelUseCase

import io.reactivex.Completable

import org.joda.time.Duration

/**
 * Every operation targets the channelId fixed at construction. A fresh use case is created per
 * call, so an instance keeps no state between calls and can be reused.
 */
class AmityChannelModeration constructor(private val channelId: String) {

    /**
     * Adds a [role] to a collection of [userIds].
     *
     * @param role The name of the role.
     * @param userIds A collection of users' id.
     *
     * @return A Completable that completes on success or emits an error if unsuccessful.
     * You can handle the error return by using .onErrorReturn{}
     */
    fun addRole(role: String, userIds: List<String>): Completable {
        // toV2() adapts the use case result to the io.reactivex Completable returned here.
        return AddRoleUseCase().execute(channelId, role, userIds).toV2()
    }

    /**
     * Removes a [role] from a collection of [userIds].
     *
     * @param role The name of the role.
     * @param userIds A collection of users' id.
     *
     * @return A Completable that completes on success or emits an error if unsuccessful.
     * You can handle the error return by using .onErrorReturn{}
     */
    fun removeRole(role: String, userIds: List<String>): Completable {
        // Takes the same arguments as addRole and reverses it for the same users.
        return RemoveRoleUseCase().execute(channelId, role, userIds).toV2()
    }

    /**
     * Mutes a collection of [userIds] in a channel for the given [timeout].
     *
     * @param timeout mute duration
     * @param userIds A collection of users' id.
     *
     * @return A Completable that completes on success or emits an error if unsuccessful.
     * You can handle the error return by using .onErrorReturn{}
     */
    fun muteMembers(timeout: Duration, userIds: List<String>): Completable {
        // timeout is a Joda-Time Duration. It goes to one use case call together with the whole
        // userIds list, so every listed user gets the same mute length.
        return MuteUsersChannelUseCase().execute(channelId, timeout, userIds).toV2()
    }

    /**
     * Unmutes a collection of [userIds] in a channel.
     *
     * @param userIds A collection of users' id.
     *
     * @return A Completable that completes on success or emits an error if unsuccessful.
     * You can handle the error return by using .onErrorReturn{}
     */
    fun unmuteMembers(userIds: List<String>): Completable {
        // Unmuting takes no duration and applies to every id in userIds.
        return UnMuteUsersChannelUseCase().execute(channelId, userIds).toV2()
    }

    /**
     * Mute a channel for the given [timeout].
     *
     * @param timeout mute duration.
     *
     * @return A Completable that completes upon successful mute or emits an error if unsuccessful.
     * You can handle the error return by using .onErrorReturn{}
     */
    fun muteChannel(timeout: Duration): Completable {
        // Mutes the channel itself rather than individual members; compare muteMembers.
        return MuteChannelUseCase().execute(channelId, timeout).toV2()
    }

    /**
     * Unmute a muted channel.
     *
     * @return A Completable that completes upon successful unmute or emits an error if unsuccessful.
     * You can handle the error return by using .onErrorReturn{}
     */
    fun unmuteChannel(): Completable {
        return UnMuteChannelUseCase().execute(channelId).toV2()
    }

    /**
     * Bans a collection of [userIds] in a channel.
     *
     * @param userIds A collection of users' id.
     *
     * @return A Completable that completes on success or emits an error if unsuccessful.
     * You can handle the error return by using .onErrorReturn{}
     */
    fun banMembers(userIds: List<String>): Completable {
        // Banning takes no duration, unlike muteMembers.
        return BanUsersChannelUseCase().execute(channelId, userIds).toV2()
    }

    /**
     * Unbans a collection of [userIds] in a channel.
     *
     * @param userIds A collection of users' id.
     *
     * @return A Completable that completes on success or emits an error if unsuccessful.
     * You can handle the error return by using .onErrorReturn{}
     */
    fun unbanMembers(userIds: List<String>): Completable {
        return UnBanUsersChannelUseCase().execute(channelId, userIds).toV2()
    }
}
