/*
 * Holds one follow relationship between a source and a target user, and can be passed in Android
 * parcels. id and updatedAt stay private and are read only through the ReactorObject methods
 * uniqueId and updatedAt.
 */
package com.elvivik.socialcloud.sdk.core.user

import android.os.Parcelable

import com.syvavia.ekosdk.ReactorObject

import kotlinx.android.parcel.Parcelize

import org.joda.time.DateTime

@Parcelize
data class AmityFollowRelationship(
    private val id: String,
    private val updatedAt: DateTime,
    val sourceUser: AmityUser? = null,
    val targetUser: AmityUser? = null,
    val status: AmityFollowStatus = AmityFollowStatus.NONE
) : ReactorObject, Parcelable {

    override fun updatedAt(): DateTime {
        return updatedAt
    }

    override fun uniqueId(): String {
        return id
    }
}
