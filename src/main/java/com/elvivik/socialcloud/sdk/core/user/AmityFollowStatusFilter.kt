package com.elvivik.socialcloud.sdk.core.user

/**
 * statuses are the follow statuses the filter lets through.
 */
enum class AmityFollowStatusFilter(val apiKey: String, val statuses: List<String>) {
    ALL("all", listOf(AmityFollowStatus.ACCEPTED.apiKey, AmityFollowStatus.PENDING.apiKey)),
    ACCEPTED("accepted", listOf(AmityFollowStatus.ACCEPTED.apiKey)),
    PENDING("pending", listOf(AmityFollowStatus.PENDING.apiKey))
}
