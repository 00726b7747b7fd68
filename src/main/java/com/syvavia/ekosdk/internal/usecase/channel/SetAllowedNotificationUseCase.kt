/*
 * Turns a channel's notifications on or off.
 */
package com.syvavia.ekosdk.internal.usecase.channel

import com.elvivik.socialcloud.sdk.core.data.notification.channel.ChannelNotificationRepository
import io.reactivex.rxjava3.core.Completable

class SetAllowedNotificationUseCase {

    /**
     * Passes allowed to saveNotificationSettings unchanged.
     */
    fun execute(channelId: String, allowed: Boolean): Completable =
        ChannelNotificationRepository().saveNotificationSettings(channelId, allowed)
}
