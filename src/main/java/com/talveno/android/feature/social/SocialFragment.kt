/*
 * Hosts the social tab: it loads the user and the user's group memberships, and each time the
 * groups arrive it rebuilds a ViewPager2 with tabs from the user's behavior flags. Two navigation
 * view models drive the selected page. The activity-scoped one holds a one-shot request that is
 * applied and cleared when the pager is built. The fragment-scoped one is observed for smooth page
 * switches afterwards. Dependencies are injected in onAttach and view models are created in
 * onCreate, so the order of those callbacks matters.
 */
package com.talveno.android.feature.social

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.lifecycle.ViewModelProviders
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.LocalDataManager
import com.talveno.android.data.SystemResourceProvider
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.Group
import com.talveno.android.data.models.UserBehaviorType
import com.talveno.android.feature.account.sponsor.GroupMembershipViewModel
import com.talveno.android.feature.common.UserViewModel
import com.talveno.android.feature.common.base.BaseFragment
import com.talveno.android.feature.customviews.WebViewDialogFragment
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.viewmodels.NavigationScreen
import com.talveno.android.viewmodels.UserNavigationViewModel

import javax.inject.Inject

import timber.log.Timber

class SocialFragment : BaseFragment() {

    //region Properties
    companion object {

        @JvmStatic
        fun newInstance(): SocialFragment = SocialFragment()

    }

    @Inject
    lateinit var localDataManager: LocalDataManager

    @Inject
    lateinit var systemResourceProvider: SystemResourceProvider

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    /**
     * Fragment-scoped, so its state lives only as long as this fragment.
     */
    lateinit var groupMembershipViewModel: GroupMembershipViewModel

    /**
     * Activity-scoped, so the loaded user is shared with other screens of the same activity.
     */
    lateinit var userViewModel: UserViewModel

    /**
     * Activity-scoped instance whose navigationScreen carries a pending request from outside this
     * fragment. It is read once in onUserGroups and then cleared.
     */
    lateinit var userNavigationViewModel: UserNavigationViewModel

    /**
     * A separate, fragment-scoped instance of the same class. Its requests animate the pager
     * instead of being consumed once.
     */
    lateinit var subTabUserNavigation: UserNavigationViewModel

    /**
     * Kept so that a later groups emission can detach the previous mediator before attaching a new
     * one.
     */
    private var tabLayoutMediator: TabLayoutMediator? = null

    /**
     * Kept so that each rebuild unregisters the old callback, and a page selection is then tracked
     * only once.
     */
    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null
    //endregion

    //region Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModelFactory.let { viewModelFactory ->

            groupMembershipViewModel =
                ViewModelProviders.of(this, viewModelFactory).get(GroupMembershipViewModel::class.java)

            userViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory)
                .get(UserViewModel::class.java)

            userNavigationViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory)
                .get(UserNavigationViewModel::class.java)

            subTabUserNavigation =
                ViewModelProviders.of(this, viewModelFactory).get(UserNavigationViewModel::class.java)
            // Observed with the fragment as owner because the view does not exist yet. A null
            // emission would throw at the !!.
            subTabUserNavigation.navigationScreen.observe(this) { onSubTabNavigation(it!!) }

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val view = inflater.inflate(R.layout.fragment_community, container, false)

        // Starts loading the user. The result is read synchronously in onUserGroups, which falls
        // back to allowed flags if it has not arrived yet.
        userViewModel.getUserWithBehavior(false)

        groupMembershipViewModel.getGroupsMembership("me")?.let { groupsData ->
            groupsData.observe(viewLifecycleOwner) {
                // Every emission runs onUserGroups, which rebuilds the adapter, tabs and callback
                // from scratch.
                onUserGroups(it!!)
            }
        }
        return view
    }

    override fun onStart() {
        super.onStart()

        // The application-level flag limits the offline popup to once per app process, however
        // often this fragment starts.
        if (!systemResourceProvider.hasInternetConnection() && !(TalveNoApplication.getInstance().hasShownOfflinePopupInCommunity)) {
            TalveNoApplication.getInstance().hasShownOfflinePopupInCommunity = true
            showMessage(getString(R.string.looks_offline), getString(R.string.offline_generic_message))
        }
    }

    //endregion

    private fun onUserGroups(groupsResource: ApiResponse<List<Group>>) {

        val progressBar = requireView().findViewById<ProgressBar>(R.id.progressBar)
        progressBar.toGoneVisibility()

        val viewPager = requireView().findViewById<ViewPager2>(R.id.communityViewPager)

        // Each behavior defaults to allowed while the user is not loaded yet
        val canAccessPremiumFeatures = userViewModel.getUserWithBehavior(false)?.value?.data?.hasBehavior(UserBehaviorType.canAccessPremiumFeatures) ?: true
        // Each flag is read from the same current value. A user loaded after this point does not
        // rebuild the pager by itself.
        val canViewLeaderboard = userViewModel.getUserWithBehavior(false)?.value?.data?.hasBehavior(UserBehaviorType.canViewLeaderboard) ?: true
        val canViewMessageBoard = userViewModel.getUserWithBehavior(false)?.value?.data?.hasBehavior(UserBehaviorType.canViewMessageBoard) ?: true
        val adapter =
            CommunityViewPagerAdapter(this, requireContext(), canAccessPremiumFeatures, canViewLeaderboard, canViewMessageBoard)
        viewPager.adapter = adapter
        val tabLayout = requireView().findViewById<TabLayout>(R.id.tabLayout)

        // Detaching first keeps two mediators from writing tabs for the same pager.
        tabLayoutMediator?.detach()
        tabLayoutMediator = TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.text = adapter.getPageTitle(position)
        }.also { it.attach() }

        pageChangeCallback?.let { viewPager.unregisterOnPageChangeCallback(it) }
        requireView().findViewById<ViewPager2>(R.id.communityViewPager)
            .registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    Timber.d("On Page Changed: $position")

                    (requireView().findViewById<ViewPager2>(R.id.communityViewPager).adapter as CommunityViewPagerAdapter).trackPageSelected(position)
                }
            }.also { pageChangeCallback = it })

        // Positions 1 and 2 are communities and leaderboard in the three-page layout
        // [SOCIAL_NEEWSFEED, SOCIAL_COMMUNITIES, LEADERBOARD]. The jump is immediate (no smooth
        // scroll) because the pager was just built.
        userNavigationViewModel.navigationScreen.value?.let { navigationInConsumption ->
            Timber.d("THERE IS AN ORDER OF NAVIGATION, CONSUMING THE ORDER $navigationInConsumption")

            when (navigationInConsumption) {
                NavigationScreen.SOCIAL_COMMUNITIES -> {
                    requireView().findViewById<ViewPager2>(R.id.communityViewPager)
                        .setCurrentItem(1, false)
                }
                NavigationScreen.SOCIAL_LEADERBOARD -> {
                    requireView().findViewById<ViewPager2>(R.id.communityViewPager)
                        .setCurrentItem(2, false)
                }

                else -> {
                    //PASS
                }
            }

            // Clearing the request makes it apply only once, so a later rebuild does not jump
            // again.
            this.userNavigationViewModel.setNavigationScreen(null)
        }

        // The guidelines are offered only when the user has premium access.
        checkPostTutorialSteps(canAccessPremiumFeatures)
    }

    /**
     * Uses the same positions as the pending request, but scrolls smoothly because the pager is
     * already visible.
     */
    private fun onSubTabNavigation(navigationScreen: NavigationScreen) {
        when (navigationScreen) {
            NavigationScreen.SOCIAL_COMMUNITIES -> {
                requireView().findViewById<ViewPager2>(R.id.communityViewPager).setCurrentItem(1, true)
            }
            NavigationScreen.SOCIAL_LEADERBOARD -> {
                requireView().findViewById<ViewPager2>(R.id.communityViewPager).setCurrentItem(2, true)
            }
            else -> {
                //PASS
            }
        }
    }

    private fun checkPostTutorialSteps(hasAccess : Boolean) {
        // The flag is saved before the dialog is shown, so the guidelines appear at most once per
        // install even if the dialog is dismissed early.
        if (!localDataManager.containsObject("keyHasSeenCommunityGuidelines") && hasAccess) {
            localDataManager.saveObject("keyHasSeenCommunityGuidelines", true)
            showDialog(
                WebViewDialogFragment.newInstance(
                    getString(R.string.community_guidelines),
                    getString(R.string.community_guidelines_url),
                    null,
                    getString(R.string.community_guidelines_message)
                )
            )
        }

    }


    /**
     * Injection has to happen here, before onCreate reads viewModelFactory. Otherwise the lateinit
     * properties would still be uninitialized.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity().application as TalveNoApplication).appComponent.inject(this)
    }
}
