// Stand-in for the social SDK UI kit's feed refresh event (com.elvivik.socialcloud.uikit, not served
// by any registry): each one sent into a feed's refresh events makes the feed load its posts again.
package com.elvivik.socialcloud.uikit.community.newsfeed.events

class AmityFeedRefreshEvent
