/*
 * Fetches and saves notification settings through the UserNotificationApi service, which it gets
 * from EkoApi on every call. It returns the raw DTO or the JSON response as Single results.
 */
package com.elvivik.socialcloud.sdk.core.data.notification.user

import com.syvavia.ekosdk.internal.api.EkoApi
import com.syvavia.ekosdk.internal.api.dto.EkoPushNotificationModuleDto
import com.syvavia.ekosdk.internal.api.socket.request.NotificationSaveSettingsRequest
import com.google.gson.JsonObject
import io.reactivex.rxjava3.core.Single

internal class UserNotificationRemoteDataStore {
    fun getSetting(): Single<EkoPushNotificationModuleDto> {
        return EkoApi.get(UserNotificationApi::class).getSetting()
    }

    /**
     * The JsonObject response is returned unparsed. UserNotificationRepository discards it with
     * ignoreElement.
     */
    fun saveSetting(request: NotificationSaveSettingsRequest.User): Single<JsonObject> {
        return EkoApi.get(UserNotificationApi::class).saveSetting(request)
    }
}
