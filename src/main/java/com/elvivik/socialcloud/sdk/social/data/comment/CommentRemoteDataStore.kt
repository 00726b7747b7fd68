/*
 * Passes comment operations straight through to the remote API: each method gets a CommentApi from
 * EkoApi, makes one call and returns that call's Single unchanged, with no caching or local
 * storage here. Create, update, flag and unflag return a comment-and-user list, delete returns a
 * deletion result, and the flag check returns raw JSON. queryComments and getComments both unpack
 * a CommentQueryRequest into the same query call, taking reference, parent, deletion and sort
 * fields from the request itself and paging fields from its options.
 */
package com.elvivik.socialcloud.sdk.social.data.comment

import com.syvavia.ekosdk.internal.api.EkoApi
import com.syvavia.ekosdk.internal.api.dto.EkoCommentAndUserListDto
import com.syvavia.ekosdk.internal.api.dto.EkoDeletionDto
import com.syvavia.ekosdk.internal.api.socket.request.CommentQueryRequest
import com.syvavia.ekosdk.internal.api.socket.request.CommentUpdateRequest
import com.syvavia.ekosdk.internal.api.socket.request.CreateCommentRequest
import com.google.gson.JsonObject

import io.reactivex.rxjava3.core.Single

internal class CommentRemoteDataStore {
    fun createComment(request: CreateCommentRequest): Single<EkoCommentAndUserListDto> {
        return EkoApi.get(CommentApi::class).createComment(request)
    }

    fun updateComment(
        commentId: String,
        request: CommentUpdateRequest
    ): Single<EkoCommentAndUserListDto> {
        return EkoApi.get(CommentApi::class).updateComment(commentId, request)
    }

    /**
     * hardDelete is forwarded as given, and the reply is an EkoDeletionDto rather than the comment
     * list, so callers cannot read the deleted comment back from it.
     */
    fun deleteComment(
        commentId: String,
        hardDelete: Boolean
    ): Single<EkoDeletionDto> {
        return EkoApi.get(CommentApi::class).deleteComment(commentId, hardDelete)
    }

    fun queryComments(
        request: CommentQueryRequest
    ): Single<EkoCommentAndUserListDto> {
        // first and last are left at their defaults
        return EkoApi.get(CommentApi::class).queryComments(
            referenceId = request.referenceId,
            referenceType = request.referenceType,
            filterByParentId = request.filterByParentId,
            parentId = request.parentId,
            isDeleted = request.isDeleted,
            sortBy = request.sortBy,
            limit = request.options.limit,
            skip = request.options.skip,
            type = request.options.type,
            token = request.options.token
        )
    }

    fun flagComment(
        commentId: String
    ): Single<EkoCommentAndUserListDto> {
        return EkoApi.get(CommentApi::class).flagComment(commentId)
    }

    fun unflagComment(
        commentId: String
    ): Single<EkoCommentAndUserListDto> {
        return EkoApi.get(CommentApi::class).unflagComment(commentId)
    }

    /**
     * The answer comes back as an untyped JsonObject, so whoever subscribes must pick out the
     * fields it needs.
     */
    fun isFlaggedByMe(
        commentId: String,
    ): Single<JsonObject> {
        return EkoApi.get(CommentApi::class).isFlaggedByMe(commentId)
    }

    /**
     * Same mapping as queryComments, except that first and last from the options are passed too,
     * so these two option fields also reach the server.
     */
    fun getComments(request: CommentQueryRequest): Single<EkoCommentAndUserListDto> {
        return EkoApi.get(CommentApi::class).queryComments(
            referenceId = request.referenceId,
            referenceType = request.referenceType,
            filterByParentId = request.filterByParentId,
            parentId = request.parentId,
            isDeleted = request.isDeleted,
            sortBy = request.sortBy,
            limit = request.options.limit,
            skip = request.options.skip,
            first = request.options.first,
            last = request.options.last,
            type = request.options.type,
            token = request.options.token
        )
    }
}
