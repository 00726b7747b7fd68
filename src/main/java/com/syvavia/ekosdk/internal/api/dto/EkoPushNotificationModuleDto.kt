package com.syvavia.ekosdk.internal.api.dto

/**
 * The user's push settings by module.
 */
class EkoPushNotificationModuleDto {
    var isPushNotifiable: Boolean? = null
    var notifiableEvents: List<EkoNotifiableModuleDto>? = null
}
