/*
 * Builds request objects for the channel endpoints and sends them through the ChannelApi taken
 * from EkoApi. Each call's ChannelQueryDto comes back as a Single. Nothing is cached or saved
 * here. The create calls and queryChannels turn empty tag, user and type lists into null, but
 * updateChannel passes its values through unchanged.
 */
package com.elvivik.socialcloud.sdk.chat.data.channel

import com.elvivik.socialcloud.sdk.chat.channel.AmityChannelCreator
import com.elvivik.socialcloud.sdk.core.AmityTags
import com.elvivik.socialcloud.sdk.infra.retrofit.request.QueryOptionsRequestParams
import com.syvavia.ekosdk.internal.api.EkoApi
import com.syvavia.ekosdk.internal.api.dto.ChannelQueryDto
import com.syvavia.ekosdk.internal.api.socket.request.ChannelUpdateRequest
import com.syvavia.ekosdk.internal.api.socket.request.CreateChannelRequest
import com.syvavia.ekosdk.internal.api.socket.request.CreateConversationWithUserIdsRequest
import com.google.gson.JsonObject

import io.reactivex.rxjava3.core.Single

internal class ChannelRemoteDataStore {

    fun createChannel(
        channelId: String? = null,
        creationType: AmityChannelCreator.CreationType,
        displayName: String? = null,
        avatarFileId: String? = null,
        metadata: JsonObject? = null,
        tags: AmityTags? = null,
        userIds: List<String>? = null
    ): Single<ChannelQueryDto> {

        // The apiKey of the creation type is the value sent to pick the kind of channel being
        // created.
        val apiKey = creationType.apiKey

        // Turning an empty collection into null means an empty list and a missing one build the
        // same request, for example tags = [] is sent as null.
        val tmpTags = if (tags.isNullOrEmpty()) null else tags

        val tmpUsers = if (userIds.isNullOrEmpty()) null else userIds

        val request = CreateChannelRequest(
            channelId,
            apiKey,
            displayName,
            tmpTags,
            avatarFileId,
            metadata,
            tmpUsers
        )
        return EkoApi[ChannelApi::class].createChannel(request)
    }

    fun createConversationChannel(
        displayName: String? = null,
        avatarFileId: String? = null,
        metadata: JsonObject? = null,
        tags: AmityTags? = null,
        userIds: List<String>? = null
    ): Single<ChannelQueryDto> {
        val tmpUsers = if (userIds.isNullOrEmpty()) null else userIds
        val tmpTags = if (tags.isNullOrEmpty()) null else tags
        // The last constructor argument is always true for every conversation created by this
        // method.
        val request = CreateConversationWithUserIdsRequest(
            displayName,
            avatarFileId,
            tmpUsers,
            tmpTags,
            metadata,
            true,
        )

        return EkoApi[ChannelApi::class].createConversationChannel(request)
    }

    fun updateChannel(
        channelId: String,
        displayName: String? = null,
        avatarFileId: String? = null,
        metadata: JsonObject? = null,
        tags: AmityTags? = null
    ): Single<ChannelQueryDto> {
        // Unlike the create calls, tags are not changed from empty to null here, so an empty
        // AmityTags is sent as it is. The channelId goes in both the call argument and the request
        // body.
        val request = ChannelUpdateRequest(channelId, displayName, tags, metadata, avatarFileId)
        return EkoApi[ChannelApi::class].updateChannel(channelId, request)
    }

    fun getChannel(
        channelId: String
    ): Single<ChannelQueryDto> {
        return EkoApi[ChannelApi::class].getChannel(channelId)
    }

    fun joinChannel(
        channelId: String
    ): Single<ChannelQueryDto> {
        return EkoApi[ChannelApi::class].joinChannel(channelId)
    }

    fun leaveChannel(
        channelId: String
    ): Single<ChannelQueryDto> {
        return EkoApi[ChannelApi::class].leaveChannel(channelId)
    }

    fun queryChannels(
        types: List<String>? = null,
        filter: String? = null,
        includingTags: List<String>? = null,
        excludingTags: List<String>? = null,
        isDeleted: Boolean? = null,
        sortBy: String? = null,
        options: QueryOptionsRequestParams
    ): Single<ChannelQueryDto> {
        // The arguments are passed in the API's order (tags, types, filter, sortBy, isDeleted) and
        // not in this method's parameter order, so keep them matched to the API signature when
        // editing. Only the three lists are changed from empty to null. The limit and token from
        // options control paging.
        return EkoApi[ChannelApi::class].queryChannels(
            if (includingTags.isNullOrEmpty()) null else includingTags,
            if (excludingTags.isNullOrEmpty()) null else excludingTags,
            if (types.isNullOrEmpty()) null else types,
            filter,
            sortBy,
            isDeleted,
            options.limit,
            options.token,
        )
    }

}
