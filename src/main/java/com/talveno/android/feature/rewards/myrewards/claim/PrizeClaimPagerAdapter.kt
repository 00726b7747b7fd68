/*
 * Builds the claim pager's pages, one PrizeOptionFragment per PrizeOption in optionList order,
 * each given the same availableBalance. The page count is the list size, so a position always
 * indexes optionList.
 */
package com.talveno.android.feature.rewards.myrewards.claim

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.talveno.android.data.models.PrizeOption

class PrizeClaimPagerAdapter(
    fm: FragmentManager,
    var availableBalance: Int,
    var optionList: List<PrizeOption>,
) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        val prizeOption = optionList[position]
        return PrizeOptionFragment.newInstance(prizeOption, availableBalance)
    }

    override fun getCount(): Int = optionList.size

}
