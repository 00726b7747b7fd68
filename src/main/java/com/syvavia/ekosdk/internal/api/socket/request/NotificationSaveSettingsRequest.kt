/*
 * level is fixed by the subclass, "user", "community" or "channel", so a caller chooses the level
 * by the class it builds.
 */
package com.syvavia.ekosdk.internal.api.socket.request

import com.google.gson.JsonObject

/**
 * Bodies of the notification-settings saves, one per level.
 */
internal sealed class NotificationSaveSettingsRequest(val level: String) {

    class User(
        val isEnabled: Boolean,
        val moduleModifiers: List<JsonObject>? = null
    ) : NotificationSaveSettingsRequest("user")

    /**
     * event takes JSON event objects such as EkoCommunityNotificationEventRequestMapper builds;
     * Channel has no such list.
     */
    class Community(
        val communityId: String,
        val isPushEnabled: Boolean,
        val event: List<JsonObject>? = null
    ) : NotificationSaveSettingsRequest("community")

    class Channel(
        val channelId: String,
        val isPushEnabled: Boolean
    ) : NotificationSaveSettingsRequest("channel")
}
