/*
 * Builds the onboarding pager's pages by mapping each position to an OnBoardingPageFragment page
 * number, so the fragment picks its own image and text.
 */
package com.talveno.android.feature.preauth.onboarding

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class OnBoardingAdapter(fm: FragmentManager, val mContext: Context, val canWinRewards: Boolean) :
    FragmentPagerAdapter(
        fm
    ) {

    override fun getCount(): Int {
        // Four pages are shown with rewards (positions 0 to 3), and three without (positions 0 to
        // 2).
        return if (canWinRewards) 4 else 3
    }

    override fun getPageTitle(position: Int): CharSequence {
        return ""
    }

    override fun getItem(position: Int): Fragment {
        // Without rewards the reward page is skipped and the closing page takes its place
        return if (!canWinRewards && position == 2)
            OnBoardingPageFragment.newInstance(4)
        else
            OnBoardingPageFragment.newInstance(position)
    }
}
