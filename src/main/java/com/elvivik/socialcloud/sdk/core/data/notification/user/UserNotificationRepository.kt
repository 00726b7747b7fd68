/*
 * Converts between SDK notification settings types and the remote store's request and DTO forms.
 * Saving builds a User request from the enabled flag and the mapped module modifiers, and keeps
 * only success or failure. Reading maps the fetched DTO into AmityUserNotificationSettings.
 */
package com.elvivik.socialcloud.sdk.core.data.notification.user

import com.elvivik.socialcloud.sdk.core.user.AmityUserNotificationModule
import com.elvivik.socialcloud.sdk.core.user.AmityUserNotificationSettings
import com.syvavia.ekosdk.internal.api.mapper.EkoNotificationModuleRequestMapper
import com.syvavia.ekosdk.internal.api.socket.request.NotificationSaveSettingsRequest
import com.syvavia.ekosdk.internal.mapper.EkoPushNotificationMapper
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

internal class UserNotificationRepository {
    /**
     * moduleModifiers defaults to null and is passed to the mapper unchanged, so
     * EkoNotificationModuleRequestMapper decides how an absent list goes into the request.
     */
    fun saveNotificationSettings(isEnabled: Boolean, moduleModifiers: List<AmityUserNotificationModule.MODIFIER>? = null): Completable {
        val user = NotificationSaveSettingsRequest.User(
            isEnabled = isEnabled,
            moduleModifiers = EkoNotificationModuleRequestMapper().map(moduleModifiers)
        )
        // ignoreElement drops the response body, but an error from the call still fails the
        // Completable.
        return UserNotificationRemoteDataStore().saveSetting(user).ignoreElement()
    }

    fun getNotificationSettings(): Single<AmityUserNotificationSettings> {
        return UserNotificationRemoteDataStore().getSetting()
            .map {
                EkoPushNotificationMapper().mapToUserNotificationSettings(it)
            }
    }
}
