/*
 * Builds post requests and sends them through PostApi, fetched from EkoApi on each call, returning
 * the api's Singles unchanged. Create and edit wrap their arguments in request objects. The other
 * calls pass ids, flags and paging options straight through.
 */
package com.elvivik.socialcloud.sdk.social.data.post

import com.elvivik.socialcloud.sdk.core.mention.AmityMentioneeTarget
import com.elvivik.socialcloud.sdk.infra.retrofit.request.QueryOptionsRequestParams
import com.elvivik.socialcloud.sdk.social.feed.AmityPost
import com.syvavia.ekosdk.internal.AmityPostAttachment
import com.syvavia.ekosdk.internal.api.EkoApi
import com.syvavia.ekosdk.internal.api.dto.EkoDeletionDto
import com.syvavia.ekosdk.internal.api.dto.EkoPostQueryDto
import com.syvavia.ekosdk.internal.api.socket.request.CreatePostV4Request
import com.syvavia.ekosdk.internal.api.socket.request.PostUpdateRequest
import com.google.gson.JsonObject
import io.reactivex.rxjava3.core.Single

/**
 * Thin pass-through to PostApi; no caching or mapping.
 */
internal class PostRemoteDataStore {

    fun fetchPost(postId: String): Single<EkoPostQueryDto> {
        return EkoApi.get<PostApi>().getPost(postId)
    }

    fun createPost(
        targetType: String,
        targetId: String,
        data: JsonObject,
        attachments: List<AmityPostAttachment?>?,
        dataType: AmityPost.DataType?,
        metadata: JsonObject?,
        mentionees: List<AmityMentioneeTarget>?
    ): Single<EkoPostQueryDto> {
        // Null attachment entries are dropped, while a null list stays null; dataType is sent as
        // its apiKey, or as null.
        val request = CreatePostV4Request(
            targetType = targetType,
            targetId = targetId,
            data = data,
            attachments = attachments?.filterNotNull(),
            dataType = dataType?.apiKey,
            metadata = metadata,
            mentionees = mentionees
        )
        return EkoApi.get<PostApi>().createPost(request)
    }

    fun editPost(
        postId: String,
        data: JsonObject,
        metadata: JsonObject?,
        mentionees: List<AmityMentioneeTarget>?,
        attachments: List<AmityPostAttachment?>?
    ): Single<EkoPostQueryDto> {
        // Unlike createPost, no target or data type is sent; an edit carries only data, metadata,
        // mentionees and attachments, with the same null filtering.
        val request = PostUpdateRequest(
            data = data,
            metadata = metadata,
            mentionees = mentionees,
            attachments = attachments?.filterNotNull()
        )
        return EkoApi.get<PostApi>().updatePost(postId, request)
    }

    /**
     * hardDelete is passed to the api as given; the result is a deletion DTO rather than a post
     * payload.
     */
    fun deletePost(postId: String, hardDelete: Boolean): Single<EkoDeletionDto> {
        return EkoApi.get<PostApi>().deletePost(postId, hardDelete)
    }

    /**
     * Approve and decline take only the id and answer with the post payload.
     */
    fun approvePost(postId: String): Single<EkoPostQueryDto> {
        return EkoApi.get<PostApi>().approvePost(postId)
    }

    fun declinePost(postId: String): Single<EkoPostQueryDto> {
        return EkoApi.get<PostApi>().declinePost(postId)
    }

    /**
     * Flag and unflag answer with a post payload, not a flag status.
     */
    fun flagPost(postId: String): Single<EkoPostQueryDto> {
        return EkoApi.get<PostApi>().flagPost(postId)
    }

    fun unFlagPost(postId: String): Single<EkoPostQueryDto> {
        return EkoApi.get<PostApi>().unflagPost(postId)
    }

    /**
     * Answers with a raw JsonObject; reading the flag out of it is left to the caller.
     */
    fun isFlaggedByMe(postId: String): Single<JsonObject> {
        return EkoApi.get<PostApi>().isFlaggedByMe(postId)
    }

    fun queryPosts(
        targetType: String,
        targetId: String,
        sortBy: String?,
        isDeleted: Boolean?,
        feedTypes: List<String>?,
        dataTypes: List<String>?,
        matchingOnlyParentPost: Boolean?,
        options: QueryOptionsRequestParams
    ): Single<EkoPostQueryDto> {
        // Only dataTypes turns an empty list into null; an empty feedTypes list is passed on as it
        // is.
        return EkoApi.get<PostApi>().queryPosts(
            targetType, targetId, sortBy, isDeleted, feedTypes, dataTypes?.takeIf { it.isNotEmpty() },
            matchingOnlyParentPost, options.limit, options.token
        )
    }

    fun getGlobalFeed(options: QueryOptionsRequestParams): Single<EkoPostQueryDto> {
        return EkoApi.get<PostApi>().globalFeedV4(options.limit, options.token)
    }

    /**
     * Uses the same paging options as getGlobalFeed, sent to globalFeedV5 instead of globalFeedV4.
     */
    fun getCustomRankingGlobalFeed(options: QueryOptionsRequestParams): Single<EkoPostQueryDto> {
        return EkoApi.get<PostApi>().globalFeedV5(options.limit, options.token)
    }
}
