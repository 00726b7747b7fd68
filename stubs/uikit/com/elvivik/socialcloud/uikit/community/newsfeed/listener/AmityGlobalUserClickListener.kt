// Stand-in for the social SDK UI kit's user click listener (com.elvivik.socialcloud.uikit, not served
// by any registry): told which user was tapped on which screen.
package com.elvivik.socialcloud.uikit.community.newsfeed.listener

import androidx.fragment.app.Fragment
import com.elvivik.socialcloud.sdk.core.user.AmityUser

interface AmityGlobalUserClickListener {
    fun onClickUser(fragment: Fragment, user: AmityUser)
}
