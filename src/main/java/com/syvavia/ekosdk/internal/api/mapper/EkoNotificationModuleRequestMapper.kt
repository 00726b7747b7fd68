package com.syvavia.ekosdk.internal.api.mapper

import com.elvivik.socialcloud.sdk.core.user.AmityUserNotificationModule
import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * Turns user module modifiers into the modules of a notification settings request, with the field
 * names of the settings the server returns (moduleName, isPushNotifiable, listenFromRoleIds,
 * ignoreFromRoleIds). null gives null: no module is changed.
 */
internal class EkoNotificationModuleRequestMapper {

    fun map(modifiers: List<AmityUserNotificationModule.MODIFIER>?): List<JsonObject>? {
        return modifiers?.map { modifier ->
            JsonObject().apply {
                addProperty("moduleName", modifier.moduleName.apiKey)
                addProperty("isPushNotifiable", modifier.isEnabled)
                modifier.includedRoles?.let { add("listenFromRoleIds", it.toJsonArray()) }
                modifier.excludedRoles?.let { add("ignoreFromRoleIds", it.toJsonArray()) }
            }
        }
    }

    private fun List<String>.toJsonArray() = JsonArray().also { array -> forEach { array.add(it) } }
}
