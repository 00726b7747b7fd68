/*
 * A comment as the SDK exposes it: most fields are private and read through getters, while
 * commentId, the reference fields and the fields the composer attaches stay internal. Raw strings
 * are turned into types on every read, with referenceType becoming a Reference and syncState
 * becoming a State. As a ReactorObject it uses commentId as its unique id and always reports a
 * non-null update time.
 */
package com.elvivik.socialcloud.sdk.social.comment

import com.elvivik.socialcloud.sdk.core.mention.AmityMentionee
import com.elvivik.socialcloud.sdk.core.user.AmityUser
import com.google.gson.JsonObject
import com.syvavia.ekosdk.ReactorObject
import com.syvavia.ekosdk.internal.data.model.AmityReactionMap
import org.joda.time.DateTime

/**
 * A comment on a post (or a reply to a comment). latestReplies, myReactions and user are attached
 * by the comment composer.
 */
data class AmityComment(
    internal val commentId: String,
    internal val referenceType: String,
    internal val referenceId: String,
    private val userId: String,
    private val parentId: String?,
    private val rootId: String?,
    private val dataType: String,
    private val data: JsonObject?,
    private val metadata: JsonObject?,
    private val childrenNumber: Int,
    internal var latestReplies: List<AmityComment>,
    private val flagCount: Int,
    internal var myReactions: List<String>,
    private val reactionCount: Int,
    private val reactions: AmityReactionMap,
    private val isDeleted: Boolean,
    private val editedAt: DateTime?,
    private val createdAt: DateTime?,
    private val updatedAt: DateTime?,
    private val syncState: String,
    private val mentionees: List<AmityMentionee>,
    internal var user: AmityUser?,
    private val path: String
) : ReactorObject {

    fun getCommentId(): String = commentId

    /**
     * Only the exact string "post" gives POST; any other referenceType, including an unexpected
     * one, becomes CONTENT with the same referenceId.
     */
    fun getReference(): Reference = when (referenceType) {
        Reference.POST_TYPE -> Reference.POST(referenceId)
        else -> Reference.CONTENT(referenceId)
    }

    fun getUserId(): String = userId

    fun getParentId(): String? = parentId

    fun getRootId(): String? = rootId

    fun getDataType(): String = dataType

    fun getData(): JsonObject? = data

    fun getMetadata(): JsonObject? = metadata

    fun getChildrenNumber(): Int = childrenNumber

    /**
     * Returns whatever list the composer last assigned, since latestReplies is a var.
     */
    fun getLatestReplies(): List<AmityComment> = latestReplies

    fun getFlagCount(): Int = flagCount

    fun getMyReactions(): List<String> = myReactions

    fun getReactionCount(): Int = reactionCount

    fun getReactions(): AmityReactionMap = reactions

    fun isDeleted(): Boolean = isDeleted

    fun getEditedAt(): DateTime? = editedAt

    fun getCreatedAt(): DateTime? = createdAt

    fun getUpdatedAt(): DateTime? = updatedAt

    /**
     * Parsed on every call; a syncState that matches no stateName reads as SYNCED.
     */
    fun getState(): State = State.enumOf(syncState)

    fun getMentionees(): List<AmityMentionee> = mentionees

    fun getUser(): AmityUser? = user

    override fun uniqueId(): String = commentId

    /**
     * Falls back from updatedAt to createdAt to the epoch; for example, with only createdAt set,
     * createdAt is returned.
     */
    override fun updatedAt(): DateTime = updatedAt ?: createdAt ?: DateTime(0)

    /**
     * What the comment is on.
     */
    sealed class Reference {
        class POST(val postId: String) : Reference()
        class CONTENT(val contentId: String) : Reference()

        internal companion object {
            /**
             * The referenceType value that getReference compares against to choose POST.
             */
            const val POST_TYPE = "post"
        }
    }

    /**
     * Sync states, each paired with the stored string that enumOf matches against.
     */
    enum class State(val stateName: String) {
        CREATED("created"),
        SYNCING("syncing"),
        SYNCED("synced"),
        FAILED("failed");

        companion object {
            fun enumOf(value: String?): State = values().find { it.stateName == value } ?: SYNCED
        }
    }
}
