package com.syvavia.ekosdk.internal.api.mapper

import com.elvivik.socialcloud.sdk.social.community.AmityCommunityNotificationEvent
import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * Turns community event modifiers into the events of a notification settings request, with the
 * field names of the settings the server returns (name, isPushNotifiable, listenFromRoleIds,
 * ignoreFromRoleIds).
 */
internal class EkoCommunityNotificationEventRequestMapper {

    fun map(modifiers: List<AmityCommunityNotificationEvent.MODIFIER>): List<JsonObject> {
        return modifiers.map { modifier ->
            JsonObject().apply {
                addProperty("name", modifier.eventName.apiKey)
                addProperty("isPushNotifiable", modifier.isEnabled)
                modifier.includedRoles?.let { add("listenFromRoleIds", it.toJsonArray()) }
                modifier.excludedRoles?.let { add("ignoreFromRoleIds", it.toJsonArray()) }
            }
        }
    }

    private fun List<String>.toJsonArray() = JsonArray().also { array -> forEach { array.add(it) } }
}
