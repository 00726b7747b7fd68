/*
 * Holds one user's membership in one channel and is parcelable for Android; the reactor layer
 * identifies it by uniqueId and updatedAt.
 */
package com.elvivik.socialcloud.sdk.chat.channel

import android.os.Parcel
import android.os.Parcelable
import com.elvivik.socialcloud.sdk.core.permission.AmityPermissions
import com.elvivik.socialcloud.sdk.core.permission.AmityRoles
import com.elvivik.socialcloud.sdk.core.user.AmityUser
import com.syvavia.ekosdk.ReactorObject
import kotlinx.android.parcel.Parcelize
import org.joda.time.DateTime

@Parcelize
data class AmityChannelMember(
        val userId: String,
        val channelId: String,
        val isMuted: Boolean,
        val isBanned: Boolean,
        val roles: AmityRoles,
        private val permissions: AmityPermissions,
        private val createdAt: DateTime,
        private val updatedAt: DateTime,
        internal var user: AmityUser? = null
) : Parcelable, ReactorObject {
    override fun updatedAt(): DateTime = updatedAt

    /**
     * The id combines the channel id and the user id, as the channel_membership row id does.
     */
    override fun uniqueId(): String = "${channelId}#${userId}"

    /**
     * Returns null until user is assigned, because the constructor defaults it to null.
     */
    fun getUser(): AmityUser? {
        return user
    }

}
