// Stand-in for the social SDK UI kit's social settings (com.elvivik.socialcloud.uikit, not served by
// any registry): the listeners the feed screens call when a user or a community is tapped, and the
// post sharing settings.
package com.elvivik.socialcloud.uikit.social

import com.elvivik.socialcloud.uikit.community.newsfeed.listener.AmityGlobalCommunityClickListener
import com.elvivik.socialcloud.uikit.community.newsfeed.listener.AmityGlobalUserClickListener
import com.elvivik.socialcloud.uikit.feed.settings.AmityPostSharingSettings

class AmitySocialUISettings {

    /** Called when a post's author is tapped in a feed; while null, the tap does nothing. */
    var globalUserClickListener: AmityGlobalUserClickListener? = null

    /**
     * Called when a post's community is tapped in a feed built without its own community listener.
     * Callers set this field by reflection, so the name must stay.
     */
    internal var globalCommunityClickListener: AmityGlobalCommunityClickListener? = null

    // The feeds offer no sharing action, so these settings are only kept.
    private var postSharingSettings: AmityPostSharingSettings = AmityPostSharingSettings()

    fun setPostSharingSettings(settings: AmityPostSharingSettings) {
        postSharingSettings = settings
    }
}
