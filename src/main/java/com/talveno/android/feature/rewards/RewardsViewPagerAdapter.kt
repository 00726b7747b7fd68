/*
 * Supplies the pages and tab titles of the rewards pager. The page set depends on showRewardsTab,
 * which is fixed at construction: with it there are three pages (rewards, hearts, levels), and
 * without it there are two (hearts, levels). getItem, getCount and getPageTitle must therefore
 * keep the same position mapping. Each getItem call builds a new fragment, and
 * FragmentStatePagerAdapter saves and restores page state through the given FragmentManager.
 */
package com.talveno.android.feature.rewards

import android.content.Context

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter

import com.talveno.android.R
import com.talveno.android.feature.rewards.myhearts.MyHeartsFragment
import com.talveno.android.feature.rewards.mylevel.MyLevelsComposeFragment
import com.talveno.android.feature.rewards.myrewards.MyRewardsFragment

class RewardsViewPagerAdapter(
    fm: FragmentManager,
    val mContext: Context,
    val showRewardsTab: Boolean,
    val isPremium: Boolean
) : FragmentStatePagerAdapter(fm) {

    /**
     * No method of this adapter reads this flag.
     */
    var shouldSeeSurveySubscription = false

    /**
     * Any position past the last named index falls through to the levels page, e.g. pos 2 with the
     * rewards tab or pos 1 without it.
     */
    override fun getItem(pos: Int) = if (showRewardsTab) {
        when (pos) {
            0 -> MyRewardsFragment.newInstance()
            1 -> MyHeartsFragment.newInstance()
            else -> MyLevelsComposeFragment.newInstance()
        }
    } else {
        when (pos) {
            0 -> MyHeartsFragment.newInstance()
            else -> MyLevelsComposeFragment.newInstance()
        }
    }

    override fun getCount() = if (showRewardsTab) 3 else 2

    override fun getPageTitle(position: Int): CharSequence =
        if (showRewardsTab) {
            when (position) {
                0 -> mContext.getString(R.string.my_rewards)
                1 -> mContext.getString(R.string.my_hearts)
                else -> mContext.getString(R.string.my_level)
            }
        } else {
            when (position) {
                0 -> mContext.getString(R.string.my_hearts)
                else -> mContext.getString(R.string.my_level)
            }
        }

    // Pages are always recreated when the data set changes
    override fun getItemPosition(item: Any) = PagerAdapter.POSITION_NONE
}
