/*
 * Turns a stored `PostEntity` into the public `AmityPost` model. Most fields are copied straight
 * across, while the target, payload type and feed type are decoded from stored string keys. The
 * payload is built by reading one key from the entity's JSON data, chosen by the post's data type.
 * A private helper does each read and returns an empty string when the JSON or the key is missing.
 */
package com.elvivik.socialcloud.sdk.social.data.post

import com.elvivik.socialcloud.sdk.common.ModelMapper
import com.elvivik.socialcloud.sdk.core.data.mention.LegacyMentioneeModelMapper
import com.elvivik.socialcloud.sdk.social.feed.AmityFeedType
import com.elvivik.socialcloud.sdk.social.feed.AmityPost
import com.syvavia.ekosdk.internal.PostEntity
import com.google.gson.JsonObject

internal class PostModelMapper : ModelMapper<PostEntity, AmityPost>() {

    /**
     * A new `LegacyMentioneeModelMapper` is made for each call to convert the mentionees.
     */
    override fun map(entity: PostEntity): AmityPost {
        return AmityPost(
            postId = entity.postId,
            target = when (AmityPost.TargetType.enumOf(entity.targetType)) {
                AmityPost.TargetType.COMMUNITY -> AmityPost.Target.COMMUNITY(entity.targetId)
                AmityPost.TargetType.USER -> AmityPost.Target.USER(entity.targetId)
            },
            parentPostId = entity.parentPostId,
            postedUserId = entity.postedUserId,
            sharedUserId = entity.sharedUserId,
            dataType = AmityPost.DataType.sealedOf(entity.postDataType),
            data = when(AmityPost.DataType.sealedOf(entity.postDataType)) {
                AmityPost.DataType.TEXT -> AmityPost.Data.TEXT(entity.postId, serializeText(entity.data))
                AmityPost.DataType.IMAGE -> AmityPost.Data.IMAGE(entity.postId, serializeImageFileId(entity.data), entity.data)
                AmityPost.DataType.FILE -> AmityPost.Data.FILE(entity.postId, serializeFileId(entity.data), entity.data)
                AmityPost.DataType.VIDEO -> AmityPost.Data.VIDEO(entity.postId, serializeThumbnailFileId(entity.data), entity.data)
                AmityPost.DataType.LIVE_STREAM -> AmityPost.Data.LIVE_STREAM(entity.postId, serializeLiveStreamId(entity.data), entity.data)
                AmityPost.DataType.POLL -> AmityPost.Data.POLL(entity.postId, serializePollId(entity.data), entity.data)
                else -> AmityPost.Data.CUSTOM(entity.postId, AmityPost.DataType.CUSTOM(entity.postDataType), entity.data)
            },
            metadata = entity.metadata,
            sharedCount = entity.sharedCount,

            reactions = entity.reactions,
            reactionCount = entity.reactionCount,

            commentCount = entity.commentCount,
            flagCount = entity.flagCount,
            childPostIds = entity.childPostIds,

            deleted = entity.isDeleted,

            type = AmityFeedType.enumOf(entity.feedType),

            mentionees = LegacyMentioneeModelMapper().map(entity.mentionees),

            editedAt = entity.editedAt,

            createdAt = entity.createdAt,
            updatedAt = entity.updatedAt,

            path = entity.path
        )
    }

    private fun serializeText(rawData: JsonObject?): String {
        // For example, `{"text":"hi"}` yields "hi", while null data or a missing key yields "".
        return rawData?.get("text")?.asString ?: ""
    }

    private fun serializeImageFileId(rawData: JsonObject?): String {
        // Image and file posts both read the `fileId` key, through separate helpers.
        return rawData?.get("fileId")?.asString ?: ""
    }

    private fun serializeFileId(rawData: JsonObject?): String {
        return rawData?.get("fileId")?.asString ?: ""

    }

    private fun serializeThumbnailFileId(rawData: JsonObject?): String {
        // Video posts read the thumbnail's file id, not a key for the video itself.
        return rawData?.get("thumbnailFileId")?.asString ?: ""
    }

    private fun serializeLiveStreamId(rawData: JsonObject?): String {
        return rawData?.get("streamId")?.asString ?: ""
    }

    private fun serializePollId(rawData: JsonObject?): String {
        return rawData?.get("pollId")?.asString ?: ""
    }
}
