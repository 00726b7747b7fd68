/*
 * Body of the socket call that edits one community; only communityId is required, and every other
 * field, from name and privacy to the approval and admin-only posting flags, defaults to null.
 */
package com.syvavia.ekosdk.internal.api.socket.request

import com.elvivik.socialcloud.sdk.socket.model.SocketRequest
import com.google.gson.JsonObject

internal data class CommunityUpdateRequest(
    var communityId: String,
    var displayName: String? = null,
    var description: String? = null,
    var isPublic: Boolean? = null,
    var categoryIds: List<String>? = null,
    var metadata: JsonObject? = null,
    var avatarFileId: String? = null,
    var needApprovalOnPostCreation: Boolean? = null,
    var onlyAdminCanPost: Boolean? = null
) : SocketRequest {
    override fun method(): String = "v3/community.update"
}
