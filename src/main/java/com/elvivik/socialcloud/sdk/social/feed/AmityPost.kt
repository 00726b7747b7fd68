/*
 * Models a post read from the cache: its target, a data type with a matching data payload,
 * counters, mentionees and timestamps. User and child fields are attached later and read through
 * getters. DataType and Data are sealed: known server types get fixed objects and any other key
 * becomes CUSTOM. TargetType and DataType parse server keys with fallbacks instead of throwing.
 */
package com.elvivik.socialcloud.sdk.social.feed

import com.elvivik.socialcloud.sdk.core.file.AmityImage
import com.elvivik.socialcloud.sdk.core.mention.AmityMentionee
import com.elvivik.socialcloud.sdk.core.user.AmityUser
import com.google.gson.JsonObject
import com.syvavia.ekosdk.ReactorObject
import com.syvavia.ekosdk.internal.data.model.AmityReactionMap
import org.joda.time.DateTime

/**
 * A post. postedUser, sharedUser, children and myReactions are attached after mapping, by the
 * post composer.
 */
data class AmityPost(
    val postId: String,
    val target: Target,
    val parentPostId: String?,
    val postedUserId: String,
    val sharedUserId: String?,
    val dataType: DataType,
    val data: Data,
    val metadata: JsonObject?,
    val sharedCount: Int,
    val reactions: AmityReactionMap,
    val reactionCount: Int,
    val commentCount: Int,
    val flagCount: Int,
    val childPostIds: List<String>,
    val deleted: Boolean,
    val type: AmityFeedType,
    val mentionees: List<AmityMentionee>,
    val editedAt: DateTime?,
    val createdAt: DateTime?,
    val updatedAt: DateTime?,
    val path: String
) : ReactorObject {
    /**
     * These are internal and mutable so the SDK can attach them after construction. They sit
     * outside the primary constructor, so the data class's equals, hashCode, toString and copy
     * ignore them, and a copy starts with null users and empty lists.
     */
    internal var postedUser: AmityUser? = null
    internal var sharedUser: AmityUser? = null
    internal var children: List<AmityPost> = emptyList()
    internal var myReactions: List<String> = emptyList()

    fun getPostedUser(): AmityUser? = postedUser

    fun getSharedUser(): AmityUser? = sharedUser

    fun getChildren(): List<AmityPost> = children

    fun getMyReactions(): List<String> = myReactions

    override fun uniqueId(): String = postId

    /**
     * Falls back to createdAt, then to DateTime(0), the epoch, when neither time is set.
     */
    override fun updatedAt(): DateTime = updatedAt ?: createdAt ?: DateTime(0)

    sealed class Target {
        class COMMUNITY(val targetCommunityId: String) : Target() {
            internal var community: com.elvivik.socialcloud.sdk.social.community.AmityCommunity? = null
            /**
             * community starts null and is filled in after mapping, in the same way as the
             * post-level users.
             */
            fun getCommunity() = community
        }

        class USER(val targetUserId: String) : Target() {
            internal var user: AmityUser? = null
            fun getUser() = user
        }
    }

    enum class TargetType(val apiKey: String) {
        COMMUNITY("community"),
        USER("user");

        companion object {
            /**
             * Any unknown or null key becomes USER, not an error; e.g. "group" gives USER.
             */
            fun enumOf(value: String?): TargetType = values().find { it.apiKey == value } ?: USER
        }
    }

    sealed class DataType(val apiKey: String) {
        object TEXT : DataType("text")
        object IMAGE : DataType("image")
        object FILE : DataType("file")
        object VIDEO : DataType("video")
        object LIVE_STREAM : DataType("liveStream")
        object POLL : DataType("poll")
        class CUSTOM(customDataType: String) : DataType(customDataType) {
            /**
             * Needed because CUSTOM is a class, not an object: two CUSTOM("event") instances must
             * compare equal, which identity equality would not give.
             */
            override fun equals(other: Any?): Boolean = other is CUSTOM && other.apiKey == apiKey
            override fun hashCode(): Int = apiKey.hashCode()
        }

        companion object {
            /**
             * Only the six built-in keys give their objects, and the match is case-sensitive; e.g.
             * "poll" gives POLL, while "Poll" gives CUSTOM("Poll").
             */
            fun sealedOf(value: String): DataType =
                listOf(TEXT, IMAGE, FILE, VIDEO, LIVE_STREAM, POLL).find { it.apiKey == value } ?: CUSTOM(value)

            /**
             * Images, files and videos are sent as attachments of the post.
             */
            fun isAttachmentType(value: String): Boolean =
                value == IMAGE.apiKey || value == FILE.apiKey || value == VIDEO.apiKey
        }
    }

    /**
     * Each subclass carries the postId plus the id its kind needs.
     */
    sealed class Data(val postId: String) {
        class TEXT(postId: String, val text: String) : Data(postId)

        class IMAGE(postId: String, val fileId: String, val rawData: JsonObject?) : Data(postId) {
            /**
             * Filled in after mapping; it stays null until then.
             */
            internal var image: AmityImage? = null
            fun getImage(): AmityImage? = image
        }

        class FILE(postId: String, val fileId: String, val rawData: JsonObject?) : Data(postId)

        class VIDEO(postId: String, val thumbnailFileId: String, val rawData: JsonObject?) : Data(postId)

        class LIVE_STREAM(postId: String, val streamId: String, val rawData: JsonObject?) : Data(postId)

        class POLL(postId: String, val pollId: String, val rawData: JsonObject?) : Data(postId)

        class CUSTOM(postId: String, val dataType: DataType, val rawData: JsonObject?) : Data(postId)
    }
}
