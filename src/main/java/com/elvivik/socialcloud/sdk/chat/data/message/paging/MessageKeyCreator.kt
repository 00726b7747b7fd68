/*
 * Describes one filtered message query in two forms: toMap gives the key that identifies the
 * query's cached stream, and filterQuery gives an SQL condition over the message table.
 * MessageMediator and MessagePagingDao each build one from the same parameters, so remote paging
 * and the local query share the same key and the same filter.
 */
package com.elvivik.socialcloud.sdk.chat.data.message.paging

import com.elvivik.socialcloud.sdk.core.AmityTags
import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator
import com.syvavia.ekosdk.internal.keycreator.toSqlArray

/**
 * A key creator for messages
 */
internal class MessageKeyCreator(
        private val channelId: String,
        private val isFilterByParentId: Boolean,
        private val parentId: String?,
        private val includingTags: AmityTags,
        private val excludingTags: AmityTags,
        private val isDeleted: Boolean?,
        private val stackFromEnd: Boolean,
        private val type: String?
) : DynamicQueryStreamKeyCreator {

    /**
     * Key that identifies this query's cached stream. Map values cannot be null, so null parentId
     * and isDeleted are stored as the string "null" and a null type as "". stackFromEnd is in
     * the key but not in the filter query.
     */
    override fun toMap(): Map<String, Any> {
        return mapOf(
                "channelId" to channelId,
                "parentId" to (parentId ?: "null"),
                "isFilterByParentId" to isFilterByParentId,
                "includingTags" to includingTags,
                "excludingTags" to excludingTags,
                "isDeleted" to (isDeleted?.toString() ?: "null"),
                "stackFromEnd" to stackFromEnd,
                "type" to (type ?: "")
        )
    }

    override val filterQuery: String get() {
        // SQL condition filtering messages by channel, tags, deletion state, type and parent
        val parentFilter = when {
            !isFilterByParentId -> ""
            parentId == null -> " and message.parentId is null"
            else -> " and message.parentId = '${parentId.replace("'", "''")}'"
        }
        return getConditionStatement(channelId, includingTags, excludingTags, isDeleted, type) + parentFilter
    }

    private fun getConditionStatement(
            channelId: String,
            includingTags: AmityTags,
            excludingTags: AmityTags,
            isDeleted: Boolean?,
            type: String?
    ): String {
        // Single quotes are doubled in each interpolated string so that the value stays inside its
        // SQL literal; tag lists are written out by toSqlArray instead.
        val channelStatement = "message.channelId = '${channelId.replace("'", "''")}'"

        // Empty tag sets add no clause; otherwise a message matches only if message_tag links it
        // to at least one including tag and to none of the excluding tags.
        val includedMessageIds = if (includingTags.isEmpty()) {
            ""
        } else {
            " and message.messageId IN (SELECT messageId from message_tag where tagName IN (${includingTags.toSqlArray()}))"
        }

        val excludedMessageIds = if (excludingTags.isEmpty()) {
            ""
        } else {
            " and message.messageId not IN (SELECT messageId from message_tag where tagName IN (${excludingTags.toSqlArray()}))"
        }

        // A null isDeleted adds no condition, so both deleted and undeleted messages match.
        val isDeletedFilter = when (isDeleted) {
            null -> ""
            true -> " and message.isDeleted = 1"
            false -> " and message.isDeleted = 0"
        }

        // A null or empty type adds no condition, which agrees with the key storing a null type as
        // "".
        val messageTypeFilter = if (type.isNullOrEmpty()) {
            ""
        } else {
            " and message.type == '${type.replace("'", "''")}'"
        }

        // Example: channelId "c1", no tags, isDeleted false and type "text" give
        // "message.channelId = 'c1' and message.isDeleted = 0 and message.type == 'text'".
        return "$channelStatement$includedMessageIds$excludedMessageIds$isDeletedFilter$messageTypeFilter"
    }
}
