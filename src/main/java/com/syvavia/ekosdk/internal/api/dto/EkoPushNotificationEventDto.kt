package com.syvavia.ekosdk.internal.api.dto

/**
 * The push settings of a community or channel.
 */
class EkoPushNotificationEventDto {
    var isPushNotifiable: Boolean? = null
    var notifiableEvents: List<EkoNotifiableEventDto>? = null
}
