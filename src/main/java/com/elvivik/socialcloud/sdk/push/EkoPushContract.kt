package com.elvivik.socialcloud.sdk.push

import io.reactivex.rxjava3.core.Completable

/**
 * Registers this device's push token for a user on the server, and removes it.
 */
interface EkoPushContract {

    fun registerDevice(userId: String, deviceId: String, token: String): Completable

    /**
     * A null userId removes the device for every user.
     */
    fun unregisterDevice(userId: String?, deviceId: String): Completable
}
