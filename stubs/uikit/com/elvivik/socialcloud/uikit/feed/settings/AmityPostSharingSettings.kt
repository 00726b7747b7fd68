// Stand-in for the social SDK UI kit's post sharing settings (com.elvivik.socialcloud.uikit, not
// served by any registry): for each kind of feed, the feeds its posts may be shared to.
package com.elvivik.socialcloud.uikit.feed.settings

class AmityPostSharingSettings {
    var publicCommunityPostSharingTarget: List<String> = emptyList()
    var myFeedPostSharingTarget: List<String> = emptyList()
    var privateCommunityPostSharingTarget: List<String> = emptyList()
    var userFeedPostSharingTarget: List<String> = emptyList()
}
