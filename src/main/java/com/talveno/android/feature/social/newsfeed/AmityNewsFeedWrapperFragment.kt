/*
 * Hosts the social news feed inside a swipe-to-refresh container and swaps to an "empty
 * communities" panel when the user belongs to none. Community data arrives from
 * SocialFeedsViewModel's LiveData into onUserCommunities, which adds the UIKit global feed
 * fragment as a child once, under a fixed tag. Later refreshes reach that child through a Flowable
 * whose emitter is stored in myEmitter. Swipe-to-refresh, new-post notifications, a changed
 * community count and returning from post creation all push an AmityFeedRefreshEvent into it.
 * Dependencies are injected in onAttach so the factory is ready when onCreate builds the view
 * models.
 */
package com.talveno.android.feature.social.newsfeed

import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.elvivik.socialcloud.sdk.social.community.AmityCommunity
import com.elvivik.socialcloud.uikit.AmityUIKitClient
import com.elvivik.socialcloud.uikit.community.newsfeed.events.AmityFeedRefreshEvent
import com.elvivik.socialcloud.uikit.community.newsfeed.fragment.AmityGlobalFeedFragment
import com.elvivik.socialcloud.uikit.community.newsfeed.listener.AmityCommunityClickListener
import com.elvivik.socialcloud.uikit.community.newsfeed.listener.AmityGlobalCommunityClickListener
import com.elvivik.socialcloud.uikit.social.AmitySocialUISettings
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.data.models.SocialFeedModel
import com.talveno.android.data.models.toDto
import com.talveno.android.feature.common.base.BaseFragment
import com.talveno.android.feature.social.communities.SocialFeedsViewModel
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toVisibleVisibility
import com.talveno.android.viewmodels.NavigationScreen
import com.talveno.android.viewmodels.UserNavigationViewModel
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import javax.inject.Inject
import timber.log.Timber

/**
 * Request codes let onActivityResult tell a returning post-creation screen apart from a community
 * screen.
 */
private const val REQUEST_CREATE_POST = 102
private const val REQUEST_VIEW_COMMUNITY = 103
/**
 * Marks the child feed fragment so later emissions can find it and not add a second copy.
 */
private const val AMITY_FRAGMENT_TAG = "amityFragmentTag"

class AmityNewsFeedWrapperFragment : BaseFragment() {
    companion object {
        @JvmStatic
        fun newInstance() = AmityNewsFeedWrapperFragment()
    }

    /**
     * View references are nullable because they only exist between onCreateView and view teardown.
     */
    private var progressBar: ProgressBar? = null
    private var fragmentContainer: SwipeRefreshLayout? = null
    private var emptyCommunitiesContainer: ViewGroup? = null
    private var addPostBtn: FloatingActionButton? = null
    private var joinPopularCommunitiesBtn: Button? = null

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    lateinit var userNavigationViewModel: UserNavigationViewModel
    lateinit var socialFeedsViewModel: SocialFeedsViewModel


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the parent fragment when there is one, so navigation requests reach whatever
        // screen owns that shared view model.
        userNavigationViewModel =
            ViewModelProviders.of(parentFragment ?: this, viewModelFactory)
                .get(UserNavigationViewModel::class.java)

        // Scoped to this fragment alone.
        socialFeedsViewModel = ViewModelProviders.of(this, viewModelFactory)
            .get(SocialFeedsViewModel::class.java)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val root =
            inflater.inflate(R.layout.fragment_amity_newsfeed_wrapper, container, false)
        progressBar = root.findViewById(R.id.progressBar)
        emptyCommunitiesContainer = root.findViewById(R.id.emptyCommunitiesContainer)
        fragmentContainer = root.findViewById(R.id.fragment_container)
        addPostBtn = root.findViewById(R.id.addPostBtn)
        joinPopularCommunitiesBtn = root.findViewById(R.id.joinPopularCommunitiesBtn)
        // Kept hidden until the first emission shows whether the user has any communities.
        emptyCommunitiesContainer?.toGoneVisibility()

        root.findViewById<TextView>(R.id.exploreCommunitiesBtn).setOnClickListener {
            userNavigationViewModel.setNavigationScreen(NavigationScreen.SOCIAL_COMMUNITIES)
        }

        // Shows loading and disables the button so a second tap cannot start another join while
        // the first runs; onUserCommunities re-enables it when the list comes back empty.
        root.findViewById<Button>(R.id.joinPopularCommunitiesBtn).setOnClickListener {
            Timber.w("Trying to join communities!")
            showLoading()
            joinPopularCommunitiesBtn?.isEnabled = false
            socialFeedsViewModel.joinAllCommunities()
        }

        addPostBtn?.setOnClickListener {
            addPostClicked()
        }

        // Returning true blocks the pull-to-refresh gesture, so it only starts when the feed list
        // is scrolled to the top.
        fragmentContainer?.setOnChildScrollUpCallback { _, _ ->
            return@setOnChildScrollUpCallback checkRVScrollPosition()
        }

        fragmentContainer?.isRefreshing = false;
        fragmentContainer?.setOnRefreshListener { onSwipeRefreshListener() }
        fragmentContainer?.setColorSchemeResources(R.color.colorPrimary)

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observed with viewLifecycleOwner so observers are dropped with the view and not
        // duplicated when the view is recreated.
        socialFeedsViewModel.getUserSocialFeeds()?.observe(
            viewLifecycleOwner,
            this::onUserCommunities
        )
        socialFeedsViewModel.getNewPostAvailable()?.observe(
            viewLifecycleOwner
        ) { onNewAmityEventAvailable() }
    }

    /**
     * Null until the first emission; after that it holds only the feeds that carry a community, in
     * emitted order, which the post dialog's indexes rely on.
     */
    private var communities: List<AmityCommunity>? = null
    private fun onUserCommunities(userFeeds: List<SocialFeedModel>) {
        progressBar?.toGoneVisibility()
        hideLoading()
        // The join button is re-enabled here because an empty result ends any join attempt started
        // from the empty panel.
        if (userFeeds.isEmpty()) {
            communities = emptyList()
            joinPopularCommunitiesBtn?.isEnabled = true
            emptyCommunitiesContainer?.toVisibleVisibility()
        } else {
            emptyCommunitiesContainer?.toGoneVisibility()
            // Counted before the list is replaced, so the comparison further down sees the
            // previous size, or 0 on the first call.
            val oldCount = communities?.count() ?: 0
            communities = userFeeds.mapNotNull { it.amityCommunity }
            // The child fragment survives later emissions, so only the first non-empty list builds
            // it; later lists go to the else branch.
            if (childFragmentManager.findFragmentByTag(AMITY_FRAGMENT_TAG) == null) {
                Timber.w("The tag was not found")
                val builder = AmityGlobalFeedFragment.newInstance()
                val communityClickListener = object : AmityCommunityClickListener {
                    override fun onClickCommunity(community: AmityCommunity) {
                        Timber.d("On community clicked: $community")
                        val intent = Intent(
                            requireActivity(),
                            AmityCommunityFeedWrapperActivity::class.java
                        )
                        intent.putExtra("argAmityCommunity", Gson().toJson(community.toDto()))
                        startActivityForResult(
                            intent,
                            REQUEST_VIEW_COMMUNITY
                        )
                        return
                    }
                }

                // Both listeners open the community screen with the community serialised to JSON,
                // one from this fragment and one from whatever fragment the UIKit passes in.
                val socialUISettings = AmityUIKitClient.socialUISettings
                val globalCommunityClickListener = object :
                    AmityGlobalCommunityClickListener {
                    override fun onClickCommunity(
                        fragment: Fragment,
                        community: AmityCommunity
                    ) {
                        Timber.d("On community clicked: $community")
                        val intent = Intent(
                            fragment.requireActivity(),
                            AmityCommunityFeedWrapperActivity::class.java
                        )
                        intent.putExtra(
                            "argAmityCommunity",
                            Gson().toJson(community.toDto())
                        )
                        fragment.startActivityForResult(
                            intent,
                            REQUEST_VIEW_COMMUNITY
                        )
                        return
                    }
                }

                // The UIKit listeners are not publicly settable, so they are injected by reflection
                try {
                    val declaredField =
                        AmitySocialUISettings::class.java.getDeclaredField(
                            "globalCommunityClickListener"
                        )
                    declaredField.isAccessible = true
                    declaredField.set(socialUISettings, globalCommunityClickListener)
                } catch (e: Exception) {
                }

                // Same approach for the builder's listener; on failure the feed is still built,
                // just without this click handler.
                try {
                    val declaredField =
                        AmityGlobalFeedFragment.Builder::class.java.getDeclaredField(
                            "communityClickListener"
                        )
                    declaredField.isAccessible = true
                    declaredField.set(builder, communityClickListener)

                } catch (e: Exception) {
                }
                // The flowable only captures its emitter once the UIKit subscribes, so refresh
                // requests before that are lost.
                builder.feedRefreshEvents(
                    createEventFlowable()
                )
                val amityFragment = builder.build(requireActivity() as AppCompatActivity)
                childFragmentManager.beginTransaction()
                    .add(
                        io.intercom.android.R.id.fragment_container,
                        amityFragment as Fragment,
                        AMITY_FRAGMENT_TAG
                    ).commit()
            } else {
                // For example, going from 3 communities to 4 sends a refresh to the existing feed,
                // while 3 to 3 leaves it untouched.
                if (oldCount != communities?.count() ?: 0) {
                    Timber.w("The fragment already exist, but the community count has changed")
                    onNewAmityEventAvailable()
                } else {
                    Timber.w("Reusing existing fragment")
                }
            }
        }
    }

    /**
     * Looks up the feed's RecyclerView through this fragment's view tree, which includes the child
     * fragment's views; canScrollVertically(-1) is true when the list is not at its top.
     */
    private fun checkRVScrollPosition(): Boolean {
        view?.findViewById<RecyclerView>(R.id.recycler_view_feed)?.let {
            return it.canScrollVertically(-1)
        }
        // With no list found, refresh is allowed.
        return false
    }

    private fun onNewAmityEventAvailable() {
        Timber.w("New event is available")
        // A no-op while the emitter is still null, that is before the child feed has subscribed.
        myEmitter?.onNext(AmityFeedRefreshEvent())
    }

    /**
     * Overwritten on each subscription, so only the latest subscriber receives events.
     */
    private var myEmitter: FlowableEmitter<AmityFeedRefreshEvent>? = null
    private fun createEventFlowable(): Flowable<AmityFeedRefreshEvent> =
        Flowable.create({ emitter: FlowableEmitter<AmityFeedRefreshEvent> ->
            myEmitter = emitter
        }, BackpressureStrategy.DROP)


    private fun addPostClicked() {
        // Nothing happens before the first emission; an empty list shows a dialog with no choices.
        communities?.let {
            AlertDialog.Builder(requireContext()).setTitle(getString(R.string.amity_post_to))
                .setItems(it.map { c -> c.displayName }.toTypedArray()) { _, i ->
                    val community = communities?.get(i)
                    if (community != null) {
                        val intent =
                            Intent(requireActivity(), AmityCreatePostWrapperActivity::class.java)
                        intent.putExtra("argAmityCommunity", Gson().toJson(community.toDto()))
                        startActivityForResult(
                            intent,
                            REQUEST_CREATE_POST
                        )
                    }
                }.create()
                .show()
        }
    }

    /**
     * The spinner is cleared after a fixed 1000 ms whatever the feed does, since nothing reports
     * back when the reload finishes.
     */
    private fun onSwipeRefreshListener() {
        onNewAmityEventAvailable()
        fragmentContainer?.postDelayed({ fragmentContainer?.isRefreshing = false }, 1000)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Both branches refresh the feed for any result from post creation; other request codes go
        // to the base class.
        if ((requestCode == REQUEST_CREATE_POST) && resultCode == RESULT_OK) {
            onNewAmityEventAvailable()
        } else if (requestCode == REQUEST_CREATE_POST) {
            onNewAmityEventAvailable()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }

    }

    /**
     * Injection must happen here because onCreate, which runs after onAttach, already uses
     * viewModelFactory.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity().application as TalveNoApplication)
            .appComponent.inject(this)
    }

}
