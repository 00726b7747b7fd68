/*
 * Builds the social pager's page list once, from three permission flags, and serves each page's
 * fragment, title and selection tracking by position. Every position-based method indexes the same
 * list, so callers must pass a position below getItemCount.
 */
package com.talveno.android.feature.social

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.talveno.android.utils.AnalyticsHelper

class CommunityViewPagerAdapter(
    fragment: Fragment,
    val mContext: Context,
    val canAccessPremiumFeatures: Boolean,
    val canViewLeaderboard: Boolean,
    val canViewMessageBoard : Boolean
) :
    FragmentStateAdapter(fragment) {

    /**
     * Fixed after init. A list index is the pager position of that page.
     */
    private val listOfFragments = ArrayList<AllowedFragment>()

    /**
     * Without premium access, only the block page is added. With access and the message board, the
     * newsfeed and communities pages come first. The leaderboard goes last in either case.
     * Example: no premium access and leaderboard allowed gives [SOCIAL_FEED_BLOCKED, LEADERBOARD].
     */
    init {

        if (!canAccessPremiumFeatures) {
            listOfFragments.add(AllowedFragment.SOCIAL_FEED_BLOCKED)
        } else if (canViewMessageBoard){
            listOfFragments.add(AllowedFragment.SOCIAL_NEEWSFEED)
            listOfFragments.add(AllowedFragment.SOCIAL_COMMUNITIES)
        }

        if (canViewLeaderboard) {
            listOfFragments.add(AllowedFragment.LEADERBOARD)
        }
        // Premium access without the message board and without the leaderboard leaves the list
        // empty. The blank page keeps the pager from having zero items.
        if (listOfFragments.isEmpty()) {
            listOfFragments.add(AllowedFragment.BLANK_FRAGMENT)
        }
    }

    override fun getItemCount(): Int {
        return listOfFragments.size
    }

    override fun createFragment(position: Int): Fragment {
        return listOfFragments[position].getFragmentItem()
    }

    /**
     * Pages whose event is null, such as the blank page, are selected without logging anything.
     */
    fun trackPageSelected(position: Int) {
        listOfFragments[position].getPageTrackingEvent()?.let {
            AnalyticsHelper.trackEvent(it)
        }
    }

    fun getPageTitle(position: Int): String {
        return listOfFragments[position].getPageTitle(mContext)
    }

}
