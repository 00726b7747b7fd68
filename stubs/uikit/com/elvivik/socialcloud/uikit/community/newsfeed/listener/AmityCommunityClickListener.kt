// Stand-in for the social SDK UI kit's feed community click listener (com.elvivik.socialcloud.uikit,
// not served by any registry): told which community was tapped in one feed.
package com.elvivik.socialcloud.uikit.community.newsfeed.listener

import com.elvivik.socialcloud.sdk.social.community.AmityCommunity

interface AmityCommunityClickListener {
    fun onClickCommunity(community: AmityCommunity)
}
