package com.elvivik.socialcloud.sdk.chat.channel

import com.elvivik.socialcloud.sdk.social.channel.AmityChannelNotificationSettings
import com.syvavia.core.utils.toV2
import com.syvavia.ekosdk.internal.usecase.channel.GetChannelNotificationUseCase
import com.syvavia.ekosdk.internal.usecase.channel.SetAllowedNotificationUseCase

import io.reactivex.Completable
import io.reactivex.Single

/**
 * enable() and disable() call the same use case and differ only in the boolean they pass.
 */
class AmityChannelNotification constructor(private val channelId: String) {

    /**
     * Enables a channel notification for members.
     *
     * @return A Completable that completes when the channel notification is enable.
     * You can handle the error return by using .onErrorReturn{}
     */
    fun enable(): Completable {
        // Passing true turns notifications on for this channel; disable() passes false.
        return SetAllowedNotificationUseCase().execute(channelId, true).toV2()
    }

    /**
     * Disables a channel notification for members.
     *
     * @return A Completable that completes when the channel notification is disable.
     * You can handle the error return by using .onErrorReturn{}
     */
    fun disable(): Completable {
        return SetAllowedNotificationUseCase().execute(channelId, false).toV2()
    }

    /**
     * Returns a channel notification settings.
     *
     * @return A Single which emits the channel notification settings.
     */
    fun getSettings(): Single<AmityChannelNotificationSettings> {
        // A Single emits one value, so a caller needs a new call to see later changes to the
        // settings.
        return GetChannelNotificationUseCase().execute(channelId).toV2()
    }
}
