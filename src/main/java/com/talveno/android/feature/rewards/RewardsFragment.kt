/*
 * Hosts a pager of reward tabs and a support button in the menu. onCreateView builds the pager
 * from the current user's behaviors and reports each selected tab to analytics. It also reads a
 * one-time navigation target from an activity-scoped view model, then clears it. onStart shows an
 * offline message once per application instance, using a flag kept on the application. The menu
 * chooses its support icon and badge from the user's behaviors and registers an Intercom unread
 * listener, which onDestroy removes.
 */
package com.talveno.android.feature.rewards

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.SystemResourceProvider
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.data.models.UserBehaviorType
import com.talveno.android.feature.common.UserViewModel
import com.talveno.android.feature.common.base.BaseFragment
import com.talveno.android.feature.customviews.MenuItemBadge
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.IntercomHelper
import com.talveno.android.viewmodels.NavigationScreen
import com.talveno.android.viewmodels.UserNavigationViewModel
import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.UnreadConversationCountListener
import javax.inject.Inject

/**
 *
 * Rewards: A view that houses all types of rewards.
 *
 **/

class RewardsFragment : BaseFragment() {
    /**
     * Kept so the listener added in onCreateOptionsMenu can be removed before a replacement is
     * added, and again in onDestroy.
     */
    private var unreadListener: UnreadConversationCountListener? = null
    @Inject
    lateinit var viewModelFactory: ViewModelFactory
    /**
     * Set in onCreateView; changeTab does nothing while this or its adapter is null.
     */
    var rewardsViewPager: ViewPager? = null
    lateinit var userViewModel: UserViewModel
    lateinit var userNavigationViewModel: UserNavigationViewModel
    @Inject
    lateinit var systemResourceProvider: SystemResourceProvider

    companion object {
        @JvmStatic
        fun newInstance(): RewardsFragment {
            return RewardsFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.fragment_rewards, container, false)

        // Scoped to the activity, so the navigation target and user data are shared with other
        // screens of the same activity rather than owned by this fragment.
        userNavigationViewModel = ViewModelProviders.of(requireActivity(),viewModelFactory)[UserNavigationViewModel::class.java]
        userViewModel = ViewModelProviders.of(requireActivity(),viewModelFactory)[UserViewModel::class.java]

        rewardsViewPager = v.findViewById(R.id.rewardsViewPager)

        // Reads the current value at once without waiting; if no user is loaded yet, user is null.
        val user = userViewModel.getUserWithBehavior(false)?.value?.data

        // With no user loaded, showRewardsTab falls back to true, so the rewards tab is shown.
        val adapter = RewardsViewPagerAdapter(childFragmentManager, requireContext(), showRewardsTab = user?.hasBehavior(
            UserBehaviorType.canWinPrizes) ?: true, isPremium = true)
        val rewardsBtn: ViewPager = v.findViewById(R.id.rewardsViewPager)

        rewardsBtn.adapter = adapter

        val tabLayout = v.findViewById<TabLayout>(R.id.tabLayout)
        tabLayout.setupWithViewPager(v.findViewById(R.id.rewardsViewPager))

        v.findViewById<ViewPager>(R.id.rewardsViewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                // Empty block on purpose
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Empty block on purpose
            }

            // Position 0 reports the my-rewards event, 1 the my-hearts event, and every other
            // position the my-level event.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        AnalyticsHelper.trackEvent(AnalyticsEvents.REWARDS_TAB_MY_REWARDS)
                    }
                    1 -> {
                        AnalyticsHelper.trackEvent(AnalyticsEvents.REWARDS_TAB_MY_HEARTS)
                    }
                    else -> {
                        AnalyticsHelper.trackEvent(AnalyticsEvents.REWARDS_TAB_MY_LEVEL)
                    }
                }
            }

        })

        // A null target returns before the clear below, since there is nothing to clear. Gold and
        // level both open position 2, the same position onPageSelected reports as my level.
        // Passing false to setCurrentItem jumps without animation.
        when(userNavigationViewModel.getNavigationScreen().value) {
            null -> {return@onCreateView v}
            NavigationScreen.REWARDS_MY_REWARDS -> v.findViewById<ViewPager>(R.id.rewardsViewPager).setCurrentItem(0, false)
            NavigationScreen.REWARDS_MY_GOLD, NavigationScreen.REWARDS_MY_LEVEL -> v.findViewById<ViewPager>(R.id.rewardsViewPager).setCurrentItem(2, false)
            NavigationScreen.REWARDS_MY_HEARTS -> v.findViewById<ViewPager>(R.id.rewardsViewPager).setCurrentItem(1, false)
            else -> Unit
        }
        // Clears the target so that rebuilding the view does not jump to the same tab again.
        userNavigationViewModel.setNavigationScreen(null)

        return v
    }

    override fun onStart() {
        super.onStart()
        // The flag lives on the application instance, so the message appears once per process even
        // when the fragment is recreated.
        if (!systemResourceProvider.hasInternetConnection() && !TalveNoApplication.instance.hasShownOfflinePopupInRewards) {
            TalveNoApplication.instance.hasShownOfflinePopupInRewards = true
            showMessage(getString(R.string.looks_offline), getString(R.string.offline_generic_message))
        }
    }

    fun changeTab(position: Int) {
        // Example: with 3 pages, position 2 switches with animation, while position 3 or more is
        // ignored.
        val totalPages = rewardsViewPager?.adapter?.count ?: 0
        if (position < totalPages) {
            rewardsViewPager?.setCurrentItem(position, true)
        }
    }

    override fun onAttach(context: Context) {
        // Injection runs here, before onCreateView and onStart read viewModelFactory and
        // systemResourceProvider.
        super.onAttach(context)
        (requireActivity().application as TalveNoApplication).appComponent.inject(this)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Returns early if the menu already holds the support item, so the menu is not inflated
        // twice and no second listener is added.
        if (menu.findItem(R.id.intercom_btn) != null) { return }

        val canAccessIntercom = (userViewModel.getUserWithBehavior(false)?.value?.data?.hasBehavior(UserBehaviorType.canContactSupport) == true)
        // Premium here needs both canContactSupport and canAccessPremiumFeatures; a missing user
        // counts as having neither.
        val isPremiumUser = canAccessIntercom && (userViewModel.getUserWithBehavior(false)?.value?.data?.hasBehavior(UserBehaviorType.canAccessPremiumFeatures) == true)
        inflater.inflate(R.menu.todays_menu, menu)

        val intercomMenuItem = menu.findItem(R.id.intercom_btn)

        MenuItemBadge.update(
            activity,
            intercomMenuItem,
            MenuItemBadge.Builder()
                .iconDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        if (isPremiumUser) R.drawable.new_intercom else R.drawable.ic_question_white
                    )
                )
        )

        // Removes any earlier listener first, so only one is registered with the Intercom client
        // at a time.
        unreadListener?.let { Intercom.client().removeUnreadConversationCountListener(it) }
        // Non-premium users always see a badge count of 0, whatever the real unread count.
        unreadListener = UnreadConversationCountListener {count ->
            MenuItemBadge.getBadgeTextView(intercomMenuItem)?.setBadgeCount(if (isPremiumUser) count else 0, true)
        }.also { Intercom.client().addUnreadConversationCountListener(it) }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onDestroy() {
        // Unregisters the listener so the Intercom client stops updating this fragment's menu item
        // once the fragment is destroyed.
        unreadListener?.let { Intercom.client().removeUnreadConversationCountListener(it) }
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.intercom_btn) {
            // Repeats the check from onCreateOptionsMenu against the current user at click time.
            // Premium users get the messenger through IntercomHelper.show, and everyone else gets
            // the help center.
            val canUseIntercom = (userViewModel.getUserWithBehavior(false)?.value?.data?.hasBehavior(UserBehaviorType.canContactSupport) == true)
            val isPremiumUser = canUseIntercom && (userViewModel.getUserWithBehavior(false)?.value?.data?.hasBehavior(UserBehaviorType.canAccessPremiumFeatures) == true)

            if (isPremiumUser) {
                IntercomHelper.show()
            } else {
                IntercomHelper.showHelpCenter()
            }

            // Returning true marks the click as handled; other items go to the superclass.
            return true
        }

        return super.onOptionsItemSelected(item)
    }

}
