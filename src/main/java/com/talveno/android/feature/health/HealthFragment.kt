/*
 * Shows the health screen as a ViewPager of three tabs, with fragments and titles from
 * HealthViewPagerAdapter and a TabLayout bound to the pager. Dependencies are injected in
 * onAttach, so they are ready by onCreateView. There, a pending navigation order from the
 * activity-scoped UserNavigationViewModel can jump straight to a tab. Later tab changes are
 * reported to analytics, and onStart shows an offline message at most once per application
 * instance.
 */
package com.talveno.android.feature.health

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.SystemResourceProvider
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.feature.common.base.BaseFragment
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.viewmodels.NavigationScreen
import com.talveno.android.viewmodels.UserNavigationViewModel

import javax.inject.Inject

import kotlinx.android.synthetic.main.health_fragment.view.*

import timber.log.Timber

/**
 * This is a fragment that shows the screen with three tabs: a schedule tab, a hub tab and a history tab.
 */
class HealthFragment : BaseFragment() {

    /**
     * Set by the injection in onAttach and used in onStart to check connectivity.
     */
    @Inject
    lateinit var systemResourceProvider: SystemResourceProvider

    /**
     * Also injected in onAttach, and used to build the navigation view model in onCreateView.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    lateinit var userNavigationViewModel: UserNavigationViewModel

    companion object {
        @JvmStatic
        fun newInstance(): HealthFragment {
            return HealthFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets this fragment take part in the activity's options menu.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.health_fragment, container, false)
        // Scoped to the activity, so this fragment sees the same navigation order that other
        // screens of the activity set.
        userNavigationViewModel =
            ViewModelProviders.of(requireActivity(), viewModelFactory).get(UserNavigationViewModel::class.java)

        // childFragmentManager is used because the tab fragments are nested inside this fragment.
        rootView.healthViewPager.adapter =
            HealthViewPagerAdapter(childFragmentManager, requireContext())
        // The tabs take their labels from the adapter's getPageTitle.
        rootView.tabLayout.setupWithViewPager(rootView.healthViewPager)

        // Handle any navigation orders
        userNavigationViewModel.navigationScreen.let {
            // The order is read once here rather than observed. An order set after the view is
            // built is not handled until the view is created again.
            val navigationScreen  = it.value

            if (navigationScreen!= null) {
                Timber.d("THERE IS AN ORDER OF NAVIGATION, CONSUMING THE ORDER $navigationScreen")
                when(navigationScreen) {
                    NavigationScreen.HEALTH -> {
                        // Clearing the order marks it as consumed so it is not replayed. Tab 0 is
                        // already the starting page.
                        userNavigationViewModel.setNavigationScreen(null)
                        // Do nothing, we are asking to navigate to this screen, no need to continue
                    }

                    NavigationScreen.HEALTH_SCHEDULE -> {
                        // Schedule is tab 0, which the pager shows by default, so only the order
                        // is cleared.
                        userNavigationViewModel.setNavigationScreen(null)
                    }

                    NavigationScreen.HEALTH_ACTIONS -> {
                        // Index 1 is the hub tab in HealthViewPagerAdapter, and false skips the
                        // scroll animation.
                        rootView.healthViewPager.setCurrentItem(1, false)
                        userNavigationViewModel.setNavigationScreen(null)
                    }

                    NavigationScreen.HEALTH_HISTORY -> {
                        // Index 2 is the history tab.
                        rootView.healthViewPager.setCurrentItem(2, false)
                        userNavigationViewModel.setNavigationScreen(null)
                    }

                    // This case and the hub cases after it switch tabs but leave the order set in
                    // the view model.
                    NavigationScreen.HEALTH_MEASUREMENTS -> {
                        rootView.healthViewPager.setCurrentItem(1, false)
                    }

                    NavigationScreen.HEALTH_INSIGHTS -> {
                        rootView.healthViewPager.setCurrentItem(1, false)
                    }

                    NavigationScreen.HEALTH_ACTION_VIEW_INSIGHTS -> {
                        rootView.healthViewPager.setCurrentItem(1, false)
                    }

                    NavigationScreen.HEALTH_ACTION_HELP_LINE -> {
                        rootView.healthViewPager.setCurrentItem(1, false)
                    }

                    NavigationScreen.HEALTH_ACTION_BOOK_APPOINTMENT -> {
                        rootView.healthViewPager.setCurrentItem(1, false)
                    }

                    NavigationScreen.HEALTH_ACTION_RECORD_MEASUREMENT -> {
                        rootView.healthViewPager.setCurrentItem(1, false)
                    }

                    NavigationScreen.HEALTH_VIEW_SUMMARY -> {
                        rootView.healthViewPager.setCurrentItem(1, false)
                    }

                    NavigationScreen.HEALTH_ACTION_EDIT_INSURERS -> {
                        rootView.healthViewPager.setCurrentItem(1, false)
                    }

                    else -> {
                    }
                }
            }
        }

        // The listener is added after the jumps above, so those programmatic tab changes are not
        // reported as selections.
        rootView.healthViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {


            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                Timber.d("HEALTH ON PAGE SELECTED $position")
                // Positions follow the adapter order: 0 is schedule, 1 is hub, and any other
                // position is history.
                when (position) {
                    0 -> {
                        AnalyticsHelper.trackEvent(AnalyticsEvents.HEALTH_TAB_SCHEDULE)

                    }
                    1 -> {
                        AnalyticsHelper.trackEvent(AnalyticsEvents.HEALTH_TAB_ACTIONS)
                    }
                    else -> {
                        // Selecting history reports two events: the tab itself and the history
                        // summary.
                        AnalyticsHelper.trackEvent(AnalyticsEvents.HEALTH_TAB_HISTORY)
                        AnalyticsHelper.trackEvent(AnalyticsEvents.HISTORY_SUMMARY)
                    }
                }
            }
        })

        return rootView
    }

    override fun onStart() {
        super.onStart()
        // The flag lives on the application instance, so the popup shows once per process across
        // every HealthFragment, not once per fragment.
        if (
            !systemResourceProvider.hasInternetConnection() &&
            !TalveNoApplication.instance.hasShownOfflinePopupInHealth
        ) {
            // The flag is set before showing, so restarting this fragment while still offline does
            // not show the popup again.
            TalveNoApplication.instance.hasShownOfflinePopupInHealth = true
            showMessage(getString(R.string.looks_offline), getString(R.string.offline_generic_message))
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This runs before onCreate and onCreateView, which is why the injected fields can be used
        // there. The cast throws if the application is not a TalveNoApplication.
        requireActivity().application.let { application ->
            (application as TalveNoApplication).appComponent
                .inject(this)
        }
    }
}
