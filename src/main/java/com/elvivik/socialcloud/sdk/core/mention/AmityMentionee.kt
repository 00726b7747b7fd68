package com.elvivik.socialcloud.sdk.core.mention

import com.elvivik.socialcloud.sdk.core.user.AmityUser

/**
 * Someone mentioned in a post, comment or message.
 */
sealed class AmityMentionee {
    class USER(val userId: String, internal var user: AmityUser?) : AmityMentionee() {
        fun getUser(): AmityUser? = user
    }
}
