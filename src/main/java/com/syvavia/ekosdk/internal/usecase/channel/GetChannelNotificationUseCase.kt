/*
 * Reads one channel's notification settings.
 */
package com.syvavia.ekosdk.internal.usecase.channel

import com.elvivik.socialcloud.sdk.core.data.notification.channel.ChannelNotificationRepository
import com.elvivik.socialcloud.sdk.social.channel.AmityChannelNotificationSettings
import io.reactivex.rxjava3.core.Single

class GetChannelNotificationUseCase {

    /**
     * Returns the Single from a new ChannelNotificationRepository each call; nothing is cached
     * here.
     */
    fun execute(channelId: String): Single<AmityChannelNotificationSettings> =
        ChannelNotificationRepository().getNotificationSettings(channelId)
}
