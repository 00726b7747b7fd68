/*
 * A parcelable user record whose nullable JsonObject metadata is written to and read from the
 * parcel through JsonObjectParceler. The avatar is kept out of the parcel, so a copy rebuilt from
 * a parcel has a null avatar until it is set again.
 */
package com.elvivik.socialcloud.sdk.core.user

import android.os.Parcelable
import com.elvivik.socialcloud.sdk.core.JsonObjectParceler
import com.elvivik.socialcloud.sdk.core.file.AmityImage
import com.elvivik.socialcloud.sdk.core.permission.AmityRoles
import com.google.gson.JsonObject
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.TypeParceler
import org.joda.time.DateTime

/**
 * A user. avatar is attached after mapping, by the user composer.
 */
@Parcelize
@TypeParceler<JsonObject?, JsonObjectParceler>()
data class AmityUser(
    val mid: String?,
    val userId: String,
    val displayName: String?,
    val roles: AmityRoles?,
    val flagCount: Int?,
    val metadata: JsonObject?,
    val avatarFileId: String?,
    val avatarCustomUrl: String?,
    val description: String,
    val createdAt: DateTime?,
    val updatedAt: DateTime?,
    val isGlobalBan: Boolean?,
    val isDeleted: Boolean?,
    val network: String?
) : Parcelable {
    // Declared in the body, not the constructor, so it also takes no part in equals, hashCode,
    // copy or toString.
    @IgnoredOnParcel
    internal var avatar: AmityImage? = null

    fun getAvatar(): AmityImage? = avatar
}
