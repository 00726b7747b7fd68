/*
 * Body of the socket query for the comments on one reference, named by referenceId and
 * referenceType; filterByParentId is a required flag apart from the optional parentId, so the
 * caller states outright whether the parent narrows the query.
 */
package com.syvavia.ekosdk.internal.api.socket.request

import com.elvivik.socialcloud.sdk.socket.model.SocketRequest

/**
 * options is built empty by default, so all its fields start null and type stays unset until the
 * caller picks pagination or scrollable.
 */
internal data class CommentQueryRequest(
    var referenceId: String,
    var referenceType: String,
    var filterByParentId: Boolean,
    var parentId: String? = null,
    var isDeleted: Boolean? = null,
    var sortBy: String? = null,
    var options: CommentQueryRequestOptions = CommentQueryRequestOptions()
) : SocketRequest {

    override fun method(): String = "v3/comment.query"

    /**
     * type is "pagination" (limit/skip/token) or "scrollable" (first/last/token).
     */
    data class CommentQueryRequestOptions(
        var limit: Int? = null,
        var skip: Int? = null,
        var first: Int? = null,
        var last: Int? = null,
        var before: String? = null,
        var after: String? = null,
        var type: String? = null,
        var token: String? = null
    )
}
