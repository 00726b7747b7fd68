/*
 * Holds one community category. avatar is an internal var set after construction and exposed
 * read-only through getAvatar, while avatarFileId is kept as received.
 */
package com.elvivik.socialcloud.sdk.social.community

import com.elvivik.socialcloud.sdk.core.file.AmityImage
import com.google.gson.JsonObject
import org.joda.time.DateTime

/**
 * A community category. avatar is attached by the category composer.
 */
data class AmityCommunityCategory(
    val categoryId: String,
    val name: String?,
    val avatarFileId: String?,
    internal var avatar: AmityImage?,
    val metadata: JsonObject?,
    val isDeleted: Boolean?,
    val createdAt: DateTime?,
    val updatedAt: DateTime?
) {
    fun getAvatar(): AmityImage? = avatar
}
