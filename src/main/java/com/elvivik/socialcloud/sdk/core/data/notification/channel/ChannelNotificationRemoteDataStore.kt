/*
 * Remote access to a channel's push-notification setting. Each call looks up
 * ChannelNotificationApi through EkoApi.get and returns its Single as is, so a read yields the
 * push event DTO and a write yields the raw JSON reply.
 */
package com.elvivik.socialcloud.sdk.core.data.notification.channel

import com.syvavia.ekosdk.internal.api.EkoApi
import com.syvavia.ekosdk.internal.api.dto.EkoPushNotificationEventDto
import com.syvavia.ekosdk.internal.api.socket.request.NotificationSaveSettingsRequest
import com.google.gson.JsonObject

import io.reactivex.rxjava3.core.Single

internal class ChannelNotificationRemoteDataStore {
    fun getSetting(channelId: String): Single<EkoPushNotificationEventDto> {
        val api = EkoApi.get<ChannelNotificationApi>()
        return api.getSetting(channelId = channelId)
    }

    fun saveSetting(
        request: NotificationSaveSettingsRequest.Channel
    ): Single<JsonObject> {
        val api = EkoApi.get<ChannelNotificationApi>()
        // No mapping is done here, so callers must handle the JsonObject or discard it.
        return api.saveSetting(request)
    }
}
