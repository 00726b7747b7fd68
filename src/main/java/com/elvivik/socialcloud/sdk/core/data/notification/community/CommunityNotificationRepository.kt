package com.elvivik.socialcloud.sdk.core.data.notification.community

import com.elvivik.socialcloud.sdk.social.community.AmityCommunityNotificationEvent
import com.elvivik.socialcloud.sdk.social.community.AmityCommunityNotificationSettings
import com.syvavia.ekosdk.internal.api.mapper.EkoCommunityNotificationEventRequestMapper
import com.syvavia.ekosdk.internal.api.socket.request.NotificationSaveSettingsRequest
import com.syvavia.ekosdk.internal.mapper.EkoPushNotificationMapper

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

internal class CommunityNotificationRepository {

    /**
     * Save notification settings for community
     * @param communityId The ID of the community
     * @param isEnabled Whether push notification is enabled or not
     * @param eventModifiers List of event modifiers
     */
    fun saveNotificationSettings(
            communityId: String,
            isEnabled: Boolean,
            eventModifiers: List<AmityCommunityNotificationEvent.MODIFIER>
    ): Completable {

        // The push flag and the converted event modifiers go in one request, so both are saved
        // together.
        val request = NotificationSaveSettingsRequest.Community(
                communityId = communityId,
                isPushEnabled = isEnabled,
                event = EkoCommunityNotificationEventRequestMapper().map(eventModifiers)
        )
        // The response body is discarded, so the caller only sees whether the save succeeded or
        // failed.
        return CommunityNotificationRemoteDataStore().saveSetting(request)
                .ignoreElement()
    }

    /**
     * Get notification settings for community
     * @param communityId The ID of the community
     */
    fun getNotificationSettings(
            communityId: String
    ): Single<AmityCommunityNotificationSettings> {

        // Each call asks the server again. The raw event DTO is mapped into community settings,
        // including its event entries.
        return CommunityNotificationRemoteDataStore().getSetting(communityId)
                .map { EkoPushNotificationMapper().mapToCommunityNotificationSettings(it) }
    }

}
