/*
 * Collects optional changes to a user's profile in a Builder and freezes them into an immutable
 * update. update() hands all of them to a new UserRepository and converts the resulting Single
 * with toV2 to an io.reactivex Single of the updated user.
 */
package com.elvivik.socialcloud.sdk.core.user

import com.elvivik.socialcloud.sdk.core.data.user.UserRepository
import com.elvivik.socialcloud.sdk.core.file.AmityImage
import com.google.gson.JsonObject
import com.syvavia.core.utils.toV2
import io.reactivex.Single

/**
 * An update of the current user; fields never set are left as they are on the server.
 */
class AmityUserUpdate internal constructor(
    private val userId: String,
    private val displayName: String?,
    private val description: String?,
    private val avatarFileId: String?,
    private val avatarCustomUrl: String?,
    private val metadata: JsonObject?
) {

    /**
     * Every field is passed as it stands, so ones never set on the Builder reach the repository as
     * null.
     */
    fun update(): Single<AmityUser> =
        UserRepository()
            .updateUser(userId, displayName, description, avatarFileId, avatarCustomUrl, metadata)
            .toV2()

    class Builder internal constructor(private val userId: String) {
        private var displayName: String? = null
        private var description: String? = null
        private var avatarFileId: String? = null
        private var avatarCustomUrl: String? = null
        private var metadata: JsonObject? = null

        // Each setter replaces any earlier value. None of them accepts null, so a field that has
        // been set cannot be reset to null through this Builder.
        fun displayName(displayName: String): Builder = apply { this.displayName = displayName }

        fun description(description: String): Builder = apply { this.description = description }

        // Only the image's fileId is kept. avatarCustomUrl is a separate field, and both may be
        // set on the same update.
        fun avatar(avatar: AmityImage): Builder = apply { this.avatarFileId = avatar.fileId }

        fun avatarCustomUrl(url: String): Builder = apply { this.avatarCustomUrl = url }

        fun metadata(metadata: JsonObject): Builder = apply { this.metadata = metadata }

        fun build(): AmityUserUpdate =
            AmityUserUpdate(userId, displayName, description, avatarFileId, avatarCustomUrl, metadata)
    }
}
