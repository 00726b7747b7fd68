/*
 * Lists the membership states a channel member search can filter on, keyed by server api key. Both
 * lookups fall back to MEMBER on unknown keys, but only the deprecated fromApiKey accepts null and
 * logs the miss.
 */
package com.elvivik.socialcloud.sdk.chat.channel

import com.google.common.base.Objects
import timber.log.Timber

enum class AmityChannelMembership(val apiKey: String) {
    MEMBER("member"),
    MUTED("muted"),
    BANNED("banned");

    companion object {
        @JvmStatic
        @Deprecated(message = "use enumOf() instead")
        fun fromApiKey(apiKey: String?): AmityChannelMembership {
            AmityChannelMembership.values().forEach {
                if (Objects.equal(apiKey, it.apiKey)) {
                    return it
                }
            }
            Timber.e(Exception(), "unknown api key : %s of channel membership filter", apiKey)
            return AmityChannelMembership.MEMBER
        }

        fun enumOf(apiKey: String): AmityChannelMembership {
            return AmityChannelMembership.values().find { it.apiKey == apiKey } ?: MEMBER
        }
    }
}
