// Stand-in for the social SDK UI kit's app-wide community click listener (com.elvivik.socialcloud.uikit,
// not served by any registry): told which community was tapped on which screen.
package com.elvivik.socialcloud.uikit.community.newsfeed.listener

import androidx.fragment.app.Fragment
import com.elvivik.socialcloud.sdk.social.community.AmityCommunity

interface AmityGlobalCommunityClickListener {
    fun onClickCommunity(fragment: Fragment, community: AmityCommunity)
}
