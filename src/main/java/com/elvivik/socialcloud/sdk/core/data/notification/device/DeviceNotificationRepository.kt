/*
 * Forwards each device registration call to a new DeviceNotificationLocalDataStore. That store has
 * no fields, so no state carries over between calls.
 */
package com.elvivik.socialcloud.sdk.core.data.notification.device

import io.reactivex.rxjava3.core.Completable

internal class DeviceNotificationRepository {
    fun register(): Completable {
        return DeviceNotificationLocalDataStore().register()
    }

    fun unregister(userId: String): Completable {
        return DeviceNotificationLocalDataStore().unregister(userId)
    }

    fun unregisterAll(): Completable {
        return  DeviceNotificationLocalDataStore().unregisterAll()
    }

}
