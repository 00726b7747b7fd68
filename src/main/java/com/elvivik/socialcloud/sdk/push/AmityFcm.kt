package com.elvivik.socialcloud.sdk.push

import com.elvivik.socialcloud.sdk.core.token.AmitySession
import com.syvavia.core.utils.toV2
import io.reactivex.Completable

/**
 * Firebase Cloud Messaging: hands the device's FCM token to the SDK.
 */
class AmityFcm private constructor() {

    /**
     * Keeps the token and registers it for the logged-in user (when one is logged in; otherwise
     * it is registered by registerDeviceForPushNotification after login).
     */
    fun setup(token: String): Completable {
        EkoPushContractWrapper.token = token
        val session = AmitySession.current ?: return Completable.complete()
        return EkoPushContractWrapper.get()
            .registerDevice(session.userId, AmitySession.deviceId(), token)
            .toV2()
    }

    companion object {
        fun create(): AmityFcm = AmityFcm()
    }
}
