/*
 * Supplies the three health tabs (schedule, hub and history) as fragments and titles for the pager
 * in HealthFragment. getItem and getPageTitle use the same position order.
 */
package com.talveno.android.feature.health

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.talveno.android.R
import com.talveno.android.feature.health.history.HistoryFragment
import com.talveno.android.feature.health.hub.HubComposeFragment
import com.talveno.android.feature.health.schedule.ScheduleFragment

class HealthViewPagerAdapter(fm: FragmentManager, val mContext: Context) :
    FragmentPagerAdapter(fm) {

    /**
     * Any position other than 0 or 1 yields history, so getCount must stay 3 to match.
     * FragmentPagerAdapter calls this only when it has no fragment for the position yet.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> ScheduleFragment.newInstance()
            1 -> HubComposeFragment.newInstance()
            else -> {
                HistoryFragment.newInstance()
            }
        }
    }

    override fun getPageTitle(position: Int): CharSequence {
        return when (position) {
            0 -> mContext.getString(R.string.schedule)
            1 -> mContext.getString(R.string.hub)
            else -> mContext.getString(R.string.history)
        }
    }

    override fun getCount(): Int {
        return 3
    }
}
