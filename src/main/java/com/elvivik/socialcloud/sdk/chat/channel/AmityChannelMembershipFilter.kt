/*
 * Maps channel membership filter api keys to the membership types each filter covers, plus a mute
 * flag that is true only for MUTED and null for every other value. Unknown keys fall back to ALL
 * in both lookups, and only fromApiKey logs them.
 */
package com.elvivik.socialcloud.sdk.chat.channel

import com.elvivik.socialcloud.sdk.core.user.AmityMembershipType
import com.google.common.base.Objects
import timber.log.Timber

enum class AmityChannelMembershipFilter(val apiKey: String, internal val memberships: List<AmityMembershipType>, internal val isMuted: Boolean?) {
    ALL("all", listOf(AmityMembershipType.MEMBER, AmityMembershipType.BANNED), null),
    MEMBER("member", listOf(AmityMembershipType.MEMBER), null),
    /**
     * Reuses the list from ALL, so MUTED covers both MEMBER and BANNED; this relies on ALL being
     * declared above it, because enum entries are initialized in declaration order.
     */
    MUTED("muted", ALL.memberships, true),
    BANNED("banned", listOf(AmityMembershipType.BANNED), null);

    companion object {
        @JvmStatic
        @Deprecated(message = "use enumOf instead")
        fun fromApiKey(apiKey: String?): AmityChannelMembershipFilter {
            AmityChannelMembershipFilter.values().forEach {
                if (Objects.equal(apiKey, it.apiKey)) {
                    return it
                }
            }
            Timber.e(Exception(), "unknown api key : %s of channel membership filter", apiKey)
            return AmityChannelMembershipFilter.ALL
        }

        fun enumOf(apiKey: String): AmityChannelMembershipFilter {
            return AmityChannelMembershipFilter.values().find { it.apiKey == apiKey } ?: ALL
        }
    }
}
