package com.syvavia.ekosdk.internal.api.dto

import org.joda.time.DateTime

/**
 * One user's reaction. In a realtime event, eventName says whether it was added ("add") or
 * removed ("remove").
 */
class EkoReactorDto {
    var eventName: String? = null
    var reactionId: String = ""
    var reactionName: String = ""
    var userId: String = ""
    var createdAt: DateTime? = null
    var updatedAt: DateTime? = null
}
