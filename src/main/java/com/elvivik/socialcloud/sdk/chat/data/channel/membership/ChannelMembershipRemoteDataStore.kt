/*
 * Sends channel membership operations to the server and returns RxJava 3 types for callers to
 * subscribe to. Every method except getPrivileges gets the ChannelMembershipApi from EkoApi on
 * each call and passes the channel id plus a request object built from its arguments.
 * getPrivileges instead goes over EkoSocket with a converter for the response. The class keeps no
 * state, so calls need no set order.
 */
package com.elvivik.socialcloud.sdk.chat.data.channel.membership

import com.elvivik.socialcloud.sdk.infra.retrofit.request.QueryOptionsRequestParams
import com.syvavia.core.utils.toV3
import com.syvavia.ekosdk.internal.api.EkoApi
import com.syvavia.ekosdk.internal.api.EkoSocket
import com.syvavia.ekosdk.internal.api.dto.ChannelMembershipQueryDto
import com.syvavia.ekosdk.internal.api.dto.EkoChannelMembershipPrivilegesListDto
import com.syvavia.ekosdk.internal.api.socket.call.Call
import com.syvavia.ekosdk.internal.api.socket.call.ChannelMemberPermissionsConverter
import com.syvavia.ekosdk.internal.api.socket.request.ChannelAddRoleRequest
import com.syvavia.ekosdk.internal.api.socket.request.ChannelAddUsersRequest
import com.syvavia.ekosdk.internal.api.socket.request.ChannelBanUserRequest
import com.syvavia.ekosdk.internal.api.socket.request.ChannelMembershipGetPermissionsRequest
import com.syvavia.ekosdk.internal.api.socket.request.ChannelRemoveRoleRequest
import com.syvavia.ekosdk.internal.api.socket.request.ChannelRemoveUsersRequest
import com.syvavia.ekosdk.internal.api.socket.request.ChannelSetMutedRequest
import com.syvavia.ekosdk.internal.api.socket.request.ChannelSetMutedUsersRequest
import com.syvavia.ekosdk.internal.api.socket.request.ChannelUnbanUserRequest

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

import org.joda.time.Duration

/**
 * Holds no fields, so one instance can serve any number of channels.
 */
class ChannelMembershipRemoteDataStore {

    /**
     * Pages through results with options.limit as the page size and options.token as the cursor
     * for the next page.
     */
    fun queryChannelMembers(
        channelId: String,
        keyword: String? = null,
        roles: List<String>? = null,
        memberships: List<String>? = null,
        sortBy: String? = null,
        options: QueryOptionsRequestParams
    ): Single<ChannelMembershipQueryDto> {
        // Empty filter lists are sent as null
        return EkoApi.get(ChannelMembershipApi::class).queryChannelUsers(
            channelId,
            keyword,
            roles?.takeIf { it.isNotEmpty() },
            memberships?.takeIf { it.isNotEmpty() },
            sortBy,
            options.limit,
            options.token
        )
    }

    /**
     * The channel id goes both in the path and inside the request body.
     */
    fun addChannelMembers(channelId: String, userIds: List<String>): Single<ChannelMembershipQueryDto> {
        return EkoApi.get(ChannelMembershipApi::class).addChannelUsers(
            channelId,
            ChannelAddUsersRequest(channelId, userIds)
        )
    }

    fun removeChannelMembers(channelId: String, userIds: List<String>): Single<ChannelMembershipQueryDto> {
        return EkoApi.get(ChannelMembershipApi::class).deleteChannelUsers(
            channelId,
            ChannelRemoveUsersRequest(channelId, userIds)
        )
    }

    /**
     * Gives the same role to every listed user in one request; unassignChannelRole below is its
     * inverse with the same arguments.
     */
    fun assignChannelRole(channelId: String, role: String, userIds: List<String>): Single<ChannelMembershipQueryDto> {
        return EkoApi.get(ChannelMembershipApi::class).assignChannelRole(
            channelId,
            ChannelAddRoleRequest(channelId, role, userIds)
        )
    }

    fun unassignChannelRole(channelId: String, role: String, userIds: List<String>): Single<ChannelMembershipQueryDto> {
        return EkoApi.get(ChannelMembershipApi::class).unassignChannelRole(
            channelId,
            ChannelRemoveRoleRequest(channelId, role, userIds)
        )
    }

    /**
     * The ban request carries only the user ids, so the channel id is sent only as the path
     * argument.
     */
    fun banChannelMembers(channelId: String, userIds: List<String>): Single<ChannelMembershipQueryDto> {
        return EkoApi.get(ChannelMembershipApi::class).banChannelUsers(
            channelId,
            ChannelBanUserRequest(userIds)
        )
    }

    fun unbanChannelMembers(channelId: String, userIds: List<String>): Single<ChannelMembershipQueryDto> {
        return EkoApi.get(ChannelMembershipApi::class).unbanChannelUsers(
            channelId,
            ChannelUnbanUserRequest(channelId, userIds)
        )
    }

    /**
     * Converts the Joda Duration to milliseconds before sending; for example, five minutes becomes
     * 300000. It completes with no value, unlike the member calls above that return the membership
     * DTO.
     */
    fun muteChannel(channelId: String, timeout: Duration): Completable {
        return EkoApi.get(ChannelMembershipApi::class).muteChannel(
            channelId,
            ChannelSetMutedRequest(channelId, timeout.millis)
        )
    }

    /**
     * Uses the same millisecond timeout as muteChannel but applies it only to the listed users.
     */
    fun muteChannelMembers(channelId: String, timeout: Duration, userIds: List<String>): Completable {
        return EkoApi.get(ChannelMembershipApi::class).muteChannelUser(
            channelId,
            ChannelSetMutedUsersRequest(channelId, timeout.millis, userIds)
        )
    }

    /**
     * Builds a socket Call from the permissions request and a ChannelMemberPermissionsConverter,
     * which turns the reply into the privileges DTO; toV3 then produces the RxJava 3 Single this
     * method returns.
     */
    fun getPrivileges(channelId: String): Single<EkoChannelMembershipPrivilegesListDto> {
        return EkoSocket.call(
            Call.create(
                ChannelMembershipGetPermissionsRequest(channelId),
                ChannelMemberPermissionsConverter()
            )
        ).toV3()
    }
}
