package com.elvivik.socialcloud.sdk.core.data.notification.channel

import com.elvivik.socialcloud.sdk.social.channel.AmityChannelNotificationSettings
import com.syvavia.ekosdk.internal.api.socket.request.NotificationSaveSettingsRequest
import com.syvavia.ekosdk.internal.mapper.EkoPushNotificationMapper

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

internal class ChannelNotificationRepository {

    /**
     * Save notification settings for channel
     * @param channelId The ID of the channel
     * @param allowed Whether push notification is enabled or not
     */
    fun saveNotificationSettings(
            channelId: String,
            allowed: Boolean
    ): Completable {

        val request = NotificationSaveSettingsRequest.Channel(
                channelId = channelId,
                isPushEnabled = allowed
        )
        // The response body is discarded, so the caller only sees whether the save succeeded or
        // failed.
        return ChannelNotificationRemoteDataStore().saveSetting(request)
                .ignoreElement()
    }

    /**
     * Get notification settings for channel
     * @param channelId The ID of the channel
     */
    fun getNotificationSettings(
            channelId: String
    ): Single<AmityChannelNotificationSettings> {

        // Each call asks the server again. The raw event DTO is mapped into channel settings.
        return ChannelNotificationRemoteDataStore().getSetting(channelId)
                .map { EkoPushNotificationMapper().mapToChannelNotificationSettings(it) }
    }

}
