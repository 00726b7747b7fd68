/*
 * Defines the public chat message model that MessageModelMapper builds from cached entities. The
 * constructor fields are fixed once mapped, while the sender and the current user's reactions are
 * mutable internal fields set afterwards. Two nested enums turn stored or server strings into
 * types, each falling back to a default for unknown text. As a ReactorObject it exposes its id and
 * an update time that is never null.
 */
package com.elvivik.socialcloud.sdk.chat.message

import com.elvivik.socialcloud.sdk.core.AmityTags
import com.elvivik.socialcloud.sdk.core.mention.AmityMentionee
import com.elvivik.socialcloud.sdk.core.user.AmityUser
import com.google.gson.JsonObject
import com.syvavia.ekosdk.ReactorObject
import com.syvavia.ekosdk.internal.data.model.AmityReactionMap
import org.joda.time.DateTime

/**
 * A chat message. user (the sender) and myReactions are attached by the message composer.
 */
data class AmityMessage(
    val messageId: String,
    val channelId: String,
    val userId: String,
    val parentId: String?,
    val fileId: String?,
    val channelSegment: Int,
    val childrenNumber: Int,
    val dataType: DataType,
    val data: JsonObject?,
    val isDeleted: Boolean,
    val readByCount: Int,
    val flagCount: Int,
    val tags: AmityTags,
    val reactions: AmityReactionMap,
    val reactionCount: Int,
    val state: State,
    val metadata: JsonObject?,
    val mentionees: List<AmityMentionee>,
    val editedAt: DateTime?,
    val createdAt: DateTime?,
    val updatedAt: DateTime?
) : ReactorObject {
    /**
     * Written only inside the SDK and read through getUser(); it stays null until set.
     */
    internal var user: AmityUser? = null
    internal var myReactions: List<String> = emptyList()

    fun getUser(): AmityUser? = user

    fun getMyReactions(): List<String> = myReactions

    override fun uniqueId(): String = messageId

    /**
     * Falls back step by step: updatedAt if set, else createdAt, else DateTime(0), which is the
     * Unix epoch.
     */
    override fun updatedAt(): DateTime = updatedAt ?: createdAt ?: DateTime(0)

    enum class DataType(val apiKey: String) {
        TEXT("text"),
        IMAGE("image"),
        FILE("file"),
        AUDIO("audio"),
        VIDEO("video"),
        CUSTOM("custom");

        companion object {
            /**
             * Any null or unknown key gives CUSTOM; for example, "sticker" maps to CUSTOM.
             */
            fun enumOf(value: String?): DataType = values().find { it.apiKey == value } ?: CUSTOM
        }
    }

    /**
     * Where a message is on its way to the server.
     */
    enum class State(val stateName: String) {
        CREATED("created"),
        UPLOADING("uploading"),
        SYNCING("syncing"),
        SYNCED("synced"),
        FAILED("failed");

        companion object {
            /**
             * Any null or unknown name gives SYNCED rather than an error.
             */
            fun enumOf(value: String?): State = values().find { it.stateName == value } ?: SYNCED
        }
    }
}
