/*
 * Turns one channel query into the SQL condition filterQuery and into toMap, the key values of its
 * query stream. Both are worked out again from the constructor values on each call.
 */
package com.syvavia.ekosdk.internal.keycreator

import com.elvivik.socialcloud.sdk.chat.channel.AmityChannel
import com.elvivik.socialcloud.sdk.chat.channel.AmityChannelFilter
import com.elvivik.socialcloud.sdk.chat.data.channel.ChannelHelper
import com.elvivik.socialcloud.sdk.core.AmityTags

/**
 * A channel query stream for the current user: the channel types, the membership filter, the
 * tags and the deleted state.
 */
class ChannelKeyCreator(
    private val userId: String,
    private val types: Set<AmityChannel.Type>,
    private val filter: AmityChannelFilter,
    private val includingTags: AmityTags,
    private val excludingTags: AmityTags,
    private val isDeleted: Boolean?
) : DynamicQueryStreamKeyCreator {

    override val filterQuery: String?
        get() {
            // Doubling single quotes keeps the id one SQL literal; e.g. a'b becomes a''b.
            val userId = userId.replace("'", "''")
            // Starts with the channel-type test and adds each further condition with a leading "
            // and ", so an empty membership or tag set adds nothing. Excluded tags use NOT IN, so
            // a channel carrying any one of them drops out.
            return "channel.channelType IN (${ChannelHelper.getChannelTypes(types).toSqlArray()})" +
                (if (filter.memberships.isEmpty()) ""
                else " and channel.channelId IN (SELECT channel_membership.channelId FROM channel_membership" +
                    " WHERE channel_membership.userId = '$userId'" +
                    " and channel_membership.membership IN (${filter.memberships.toSqlArray()}))") +
                (if (includingTags.isEmpty()) ""
                else " and channel.channelId IN (SELECT channel_tag.channelId FROM channel_tag" +
                    " WHERE channel_tag.tagName IN (${includingTags.toSqlArray()}))") +
                (if (excludingTags.isEmpty()) ""
                else " and channel.channelId NOT IN (SELECT channel_tag.channelId FROM channel_tag" +
                    " WHERE channel_tag.tagName IN (${excludingTags.toSqlArray()}))") +
                when (isDeleted) {
                    true -> " and channel.isDeleted = 1"
                    false -> " and channel.isDeleted = 0"
                    null -> ""
                }
        }

    /**
     * isDeleted is written as text, so a null is kept as "null"; types go through ChannelHelper,
     * as they do in filterQuery.
     */
    override fun toMap(): Map<String, Any> {
        return mapOf(
            "userId" to userId,
            "types" to ChannelHelper.getChannelTypes(types),
            "filter" to filter.apiKey,
            "includingTags" to includingTags,
            "excludingTags" to excludingTags,
            "isDeleted" to (isDeleted?.toString() ?: "null")
        )
    }
}
