/*
 * Lists the pages the social tab pager can show and maps each one to its tab title, the fragment
 * that renders it, and the analytics event logged when it is selected. Each mapping is an
 * exhaustive when expression over the enum, so a new constant must be handled in all three methods
 * before the code compiles.
 */
package com.talveno.android.feature.social

import android.content.Context

import androidx.fragment.app.Fragment

import com.talveno.android.R
import com.talveno.android.feature.social.communities.CommunityPremiumBlockFragment
import com.talveno.android.feature.social.communities.NoCommunityFragment
import com.talveno.android.feature.social.communities.SocialFeedComposeFragment
import com.talveno.android.feature.social.leaderboard.LeaderboardFragment
import com.talveno.android.feature.social.newsfeed.AmityNewsFeedWrapperFragment
import com.talveno.android.utils.AnalyticsEvents

enum class AllowedFragment {
    SOCIAL_NEEWSFEED,
    SOCIAL_COMMUNITIES,
    SOCIAL_FEED_BLOCKED,
    LEADERBOARD,
    BLANK_FRAGMENT;

    fun getPageTitle(context: Context): String {
        return when (this) {
            LEADERBOARD -> context.getString(R.string.leaderboard)
            SOCIAL_NEEWSFEED ->
                context.getString(R.string.newsfeed)
            SOCIAL_COMMUNITIES -> {
                context.getString(R.string.communities)
            }
            // The blank page and the premium block page share the singular community title.
            BLANK_FRAGMENT, SOCIAL_FEED_BLOCKED -> {
                context.getString(R.string.community)
            }
        }
    }

    /**
     * Returns a new fragment instance on every call, so the adapter gets a fresh page each time it
     * asks for one.
     */
    fun getFragmentItem(): Fragment {
        return when (this) {
            LEADERBOARD -> LeaderboardFragment.newInstance()
            SOCIAL_NEEWSFEED -> AmityNewsFeedWrapperFragment.newInstance()
            SOCIAL_COMMUNITIES -> SocialFeedComposeFragment.newInstance()
            BLANK_FRAGMENT -> NoCommunityFragment.newInstance()
            SOCIAL_FEED_BLOCKED -> CommunityPremiumBlockFragment.newInstance()
        }
    }

    /**
     * Null means no event is sent for that page. The blocked page reports the same community event
     * as the communities page.
     */
    fun getPageTrackingEvent(): AnalyticsEvents? {
        return when (this) {
            LEADERBOARD -> AnalyticsEvents.SOCIAL_TAB_LEADERBOARD
            SOCIAL_NEEWSFEED -> AnalyticsEvents.SOCIAL_TAB_NEWSFEED
            SOCIAL_COMMUNITIES, SOCIAL_FEED_BLOCKED -> AnalyticsEvents.SOCIAL_TAB_COMMUNITY
            BLANK_FRAGMENT -> null
        }
    }

}
