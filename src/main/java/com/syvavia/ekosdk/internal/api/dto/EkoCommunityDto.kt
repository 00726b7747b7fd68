/*
 * Server shape of a community. Every field is nullable, so anything a partial response leaves out
 * stays null rather than taking a default.
 */
package com.syvavia.ekosdk.internal.api.dto

import com.elvivik.socialcloud.sdk.core.AmityTags
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import com.syvavia.ekosdk.EkoCategoryIds
import org.joda.time.DateTime

/**
 * A community as the server describes it. joined is null when the response does not say.
 */
class EkoCommunityDto : EkoObjectDto() {
    var communityId: String? = null
    var channelId: String? = null
    var userId: String? = null
    var path: String? = null
    var displayName: String? = null
    var description: String? = null
    var avatarFileId: String? = null
    var isOfficial: Boolean? = null
    var isPublic: Boolean? = null
    var onlyAdminCanPost: Boolean? = null
    var tags: AmityTags? = null
    var metadata: JsonObject? = null
    var postsCount: Int? = null
    var membersCount: Int? = null
    /**
     * The JSON key is isJoined and Java callers see the getter isJoined(), while Kotlin code uses
     * joined. null means the response did not say.
     */
    @get:JvmName("isJoined")
    @SerializedName("isJoined")
    var joined: Boolean? = null
    var isDeleted: Boolean? = null
    var categoryIds: EkoCategoryIds? = null
    var needApprovalOnPostCreation: Boolean? = null
    var editedAt: DateTime? = null
}
