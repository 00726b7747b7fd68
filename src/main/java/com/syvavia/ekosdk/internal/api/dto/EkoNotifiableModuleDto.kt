package com.syvavia.ekosdk.internal.api.dto

/**
 * Whether one module's notifications are pushed to the user, and for which roles.
 */
class EkoNotifiableModuleDto {
    var moduleName: String? = null
    var isPushNotifiable: Boolean? = null
    var listenFromRoleIds: List<String>? = null
    var ignoreFromRoleIds: List<String>? = null
}
