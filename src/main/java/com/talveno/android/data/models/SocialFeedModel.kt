/*
 * Holds one social feed entry, optionally backed by an AmityCommunity, and picks how its icon is
 * drawn. Equality and hashing use the plain fields plus the community's joined state rather than
 * the community object.
 */
package com.talveno.android.data.models

import com.elvivik.socialcloud.sdk.social.community.AmityCommunity
import com.talveno.android.R

data class SocialFeedModel(
    val feedId: String,
    val title: String?,
    val subtitle: String?,
    val icon: String?,
    val amityCommunity: AmityCommunity?,
) {
    val iconType: IconType
        get() {
            // Any icon beginning with "http" counts as a web image, and a null icon gives
            // LOCAL_IMAGE.
            return if (icon?.startsWith("http") == true) {
                IconType.WEB_IMAGE
            } else {
                IconType.LOCAL_IMAGE
            }
        }

    val iconResourceId: Int
        get() {
            // Unknown or null icon names fall back to ic_info, so a drawable is always returned.
            return when (icon) {
                "community_technical" -> R.drawable.community_technical
                "community_announcements" -> R.drawable.community_announcements
                "community_wins" -> R.drawable.community_wins
                "community_health" -> R.drawable.community_health
                "ic_help" -> R.drawable.ic_help
                else -> R.drawable.ic_info
            }

        }

    // Communities are compared only by their joined state
    override fun equals(other: Any?): Boolean {
        if (other !is SocialFeedModel) return false

        return feedId == other.feedId
                && title == other.title
                && subtitle == other.subtitle
                && icon == other.icon
                && amityCommunity?.isJoined() == other.amityCommunity?.isJoined()
    }

    /**
     * Hashes the same five values that equals compares, so the two stay consistent.
     */
    override fun hashCode(): Int =
        listOf(feedId, title, subtitle, icon, amityCommunity?.isJoined()).hashCode()
}
