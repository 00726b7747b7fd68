/*
 * Holds one chat channel's state as a Parcelable value that also serves as a ReactorObject, keyed
 * by channel id and update time. Most fields are private and read only through getters. The unread
 * count, unread-mention flag and avatar are internal vars, so SDK code can change them in place on
 * an existing instance. The membership, moderation, notification and latest-message helpers are
 * each built from the channel id alone.
 */
package com.elvivik.socialcloud.sdk.chat.channel

import android.os.Parcelable
import com.elvivik.socialcloud.sdk.core.AmityTags
import com.elvivik.socialcloud.sdk.core.JsonObjectParceler
import com.elvivik.socialcloud.sdk.core.file.AmityImage
import com.syvavia.ekosdk.ReactorObject
import com.syvavia.ekosdk.channel.message.query.AmityChannelLatestMessageQuery
import com.google.gson.JsonObject
import kotlinx.android.parcel.Parcelize
import kotlinx.parcelize.TypeParceler
import org.joda.time.DateTime

@Parcelize
@TypeParceler<JsonObject?, JsonObjectParceler>()
data class AmityChannel(private val channelId: String,
                        private val displayName: String,
                        private val metadata: JsonObject? = null,
                        private val messageCount: Int,
                        private val isRateLimited: Boolean,
                        private val isMuted: Boolean,
                        private val lastActivity: DateTime,
                        private val memberCount: Int,
                        private val moderatorMemberCount: Int,
                        private val tags: AmityTags,
                        internal var unreadCount: Int = 0,
                        internal var hasUnreadMention: Boolean = false,
                        private val type: Type,
                        internal val avatarFileId: String? = null,
                        internal var avatar: AmityImage? = null,
                        private val isDeleted: Boolean,
                        private val createdAt: DateTime,
                        private val updatedAt: DateTime) : Parcelable, ReactorObject {

    fun getChannelId(): String = channelId

    fun getType(): Type = type

    fun getDisplayName(): String = displayName

    fun getMetadata(): JsonObject? = metadata

    fun getMessageCount(): Int = messageCount

    fun getMemberCount(): Int = memberCount

    fun getModeratorMemberCount(): Int = moderatorMemberCount

    fun getUnreadCount(): Int = unreadCount

    fun isRateLimited(): Boolean = isRateLimited

    fun isMuted(): Boolean = isMuted

    fun getLastActivity(): DateTime = lastActivity

    fun getTags(): AmityTags = tags

    fun getAvatar(): AmityImage? = avatar

    fun isDeleted(): Boolean? = isDeleted

    fun getCreatedAt(): DateTime = createdAt

    fun getUpdatedAt(): DateTime = updatedAt

    fun hasUnreadMention(): Boolean = hasUnreadMention

    // Each call returns a new helper bound only to channelId, so it does not reflect any other
    // field of this instance.
    fun membership() = AmityChannelParticipation(channelId)

    fun moderation() = AmityChannelModeration(channelId)

    fun notification() = AmityChannelNotification(channelId)

    fun latestMessage() = AmityChannelLatestMessageQuery.Builder(channelId)

    // The ReactorObject contract reuses the same updatedAt value that getUpdatedAt returns.
    override fun updatedAt(): DateTime = updatedAt

    // The channel id is the identity key, so two instances with the same id count as one object.
    override fun uniqueId(): String = channelId

    // The apiKey is the string form of the type; CreationType reuses these keys, but BROADCAST has
    // no CreationType counterpart.
    enum class Type(val apiKey: String) {
        COMMUNITY("community"),
        LIVE("live"),
        BROADCAST("broadcast"),
        CONVERSATION("conversation"),
        STANDARD("standard"),
        PRIVATE("private");

        companion object {
            /**
             * The lookup compares apiKey exactly and falls back to COMMUNITY for null or unmatched
             * input. For example, "live" maps to LIVE, while null or "Live" maps to COMMUNITY.
             */
            fun enumOf(value: String?): Type = values().find { it.apiKey == value }
                    ?: COMMUNITY
        }
    }

}
