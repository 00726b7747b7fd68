/*
 * Supplies the insights pager with statistics pages and their titles. getCount reports one page,
 * so only position 0 is built, and getItem returns a new StatsFragment for any position.
 */
package com.talveno.android.feature.health.hub.insights

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.talveno.android.R

class InsightsViewPagerAdapter(fm: FragmentManager, val mContext: Context) :
    FragmentPagerAdapter(
        fm
    ) {
    override fun getItem(position: Int): Fragment {
        return if (position == 0) StatsFragment.newInstance(
        ) else StatsFragment.newInstance(

        )
    }

    override fun getCount(): Int {
        return 1
    }

    override fun getPageTitle(position: Int): CharSequence {
        // Position 0 gets the past-seven-days title, and every other position gets the past-month
        // title.
        return if (position == 0) mContext.getString(R.string.past_seven_days) else mContext.getString(
            R.string.past_month
        )
    }
}
