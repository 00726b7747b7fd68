/*
 * One reaction as read from the api; reactionId serves as its ReactorObject identity.
 */
package com.elvivik.socialcloud.sdk.core.reaction

import com.elvivik.socialcloud.sdk.core.user.AmityUser
import com.syvavia.ekosdk.ReactorObject
import org.joda.time.DateTime

/**
 * One user's reaction; user is attached by the reaction composer.
 */
data class AmityReaction(
    val reactionId: String,
    val referenceType: String,
    val referenceId: String,
    val reactionName: String,
    val userId: String,
    val userDisplayName: String,
    val createdAt: DateTime?
) : ReactorObject {
    /**
     * Not a constructor property, so it plays no part in the data class's equals, hashCode or
     * copy.
     */
    internal var user: AmityUser? = null

    fun getUser(): AmityUser? = user

    override fun uniqueId(): String = reactionId

    /**
     * With createdAt null this returns DateTime(0), the epoch, so the result is never null.
     */
    override fun updatedAt(): DateTime = createdAt ?: DateTime(0)
}
