package com.syvavia.ekosdk.internal.api.dto

/**
 * Whether one community event is pushed, and for which roles.
 */
class EkoNotifiableEventDto {
    var name: String? = null
    var isPushNotifiable: Boolean? = null
    var isNetworkEnabled: Boolean? = null
    var listenFromRoleIds: List<String>? = null
    var ignoreFromRoleIds: List<String>? = null
}
