package com.elvivik.socialcloud.sdk.core.mention

/**
 * Whom a new post, comment or message mentions: type is the api's mention type.
 */
sealed class AmityMentioneeTarget(val type: String, val userIds: List<String>?) {
    class USER(userIds: List<String>) : AmityMentioneeTarget(AmityMentionType.USER.apiKey, userIds)
    class CHANNEL : AmityMentioneeTarget(AmityMentionType.CHANNEL.apiKey, null)
}
