/*
 * Shows one community's news feed with a header, taking the community either as a JSON extra
 * decoded in onCreate or by id loaded through the view model. Once a community is known,
 * setAmityViews adds the feed fragment and fills the header the first time, and on later calls
 * only sends a refresh event. Refresh events go through one Flowable whose emitter is stored in
 * myEmitter when the fragment subscribes. Swipe-to-refresh, a successful create-post result and
 * repeat setAmityViews calls all emit through that emitter, while join and leave change the cached
 * community's joined state or close the screen.
 */
package com.talveno.android.feature.social.newsfeed

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.elvivik.socialcloud.sdk.social.AmitySocialClient
import com.elvivik.socialcloud.sdk.social.community.AmityCommunity
import com.elvivik.socialcloud.uikit.community.newsfeed.events.AmityFeedRefreshEvent
import com.elvivik.socialcloud.uikit.community.newsfeed.fragment.AmityCommunityFeedFragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.talveno.android.R
import com.talveno.android.data.models.AmityCommunityDto
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.data.models.toDto
import com.talveno.android.feature.common.base.BaseActivity
import com.talveno.android.feature.customviews.ConfirmationDialogFragment
import com.talveno.android.feature.customviews.ConfirmationListener
import com.talveno.android.feature.social.communities.SocialFeedsViewModel
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toVisibleVisibility
import com.squareup.picasso.Picasso
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

/** Request code for create post */
private const val REQUEST_CREATE_POST = 102

class AmityCommunityFeedWrapperActivity : BaseActivity() {

    /** Injected view model */
    private val socialFeedsViewModel: SocialFeedsViewModel by viewModels {
        viewModelFactory
    }

    /** memory cache now for community */
    private var amityCommunity: AmityCommunityDto? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // amityCommunity is assigned before super.onCreate runs; a missing extra leaves it null,
        // which makes setupViews load the community by id instead.
        val jsonStr = intent.getStringExtra(ARG_AMITY_COMMUNITY)
        Timber.d("Creating newsfeed for $jsonStr")
        amityCommunity = jsonStr?.let {
            Gson().fromJson(it, AmityCommunityDto::class.java)
        }
        super.onCreate(savedInstanceState)
    }

    override fun setContentView() {
        setContentView(R.layout.activity_community_feed_wrapper)
    }

    override fun setupViews() {
        findViewById<FloatingActionButton>(R.id.createPostBtn).setOnClickListener {
            startActivityForResult(Intent(this, AmityCreatePostWrapperActivity::class.java).apply {
                // The cached community is passed on as JSON under the same key this screen reads,
                // so the create-post screen gets the same data.
                putExtra(ARG_AMITY_COMMUNITY, Gson().toJson(amityCommunity))
            }, REQUEST_CREATE_POST)
        }

        // Returning true while the list can still scroll up stops the pull gesture, so a refresh
        // only starts when the feed is at its top.
        findViewById<SwipeRefreshLayout>(R.id.fragment_container)?.setOnChildScrollUpCallback { _, _ ->
            checkRVScrollPosition()
        }

        findViewById<SwipeRefreshLayout>(R.id.fragment_container)?.setOnRefreshListener {
            onSwipeRefreshListener()
        }

        findViewById<SwipeRefreshLayout>(R.id.fragment_container)?.setColorSchemeResources(R.color.colorPrimary)
        // With a community from the intent the views are filled at once; otherwise they are filled
        // only if an id extra exists, after the response arrives; with neither extra only the
        // listeners are set.
        if (amityCommunity != null) setAmityViews() else {
            intent.getStringExtra(ARG_AMITY_COMMUNITY_ID)?.let {
                socialFeedsViewModel.getAmityCommunity(it).observe(this) { response ->
                    onAmityCommunityReady(response)
                }
            }
        }
    }

    private fun onAmityCommunityReady(amityCommunityResponse: ApiResponse<AmityCommunity>) {
        if (amityCommunityResponse.isSuccess) {
            hideLoading()
            // Stores the converted community so join, leave and create-post use the loaded data.
            amityCommunity = amityCommunityResponse.data!!.toDto()
            setAmityViews()
        } else {
            processDefaultResponse(amityCommunityResponse)
        }
    }

    /** Sets amity views */
    private fun setAmityViews() {
        findViewById<Toolbar>(R.id.toolbar)?.title = amityCommunity?.displayName
        amityCommunity?.let { amityCommunity ->
            if (supportFragmentManager.findFragmentByTag("communityFeed") == null) {
                val communityFeedFragment =
                    AmityCommunityFeedFragment.newInstance(amityCommunity.communityId)
                        .feedRefreshEvents(createEventFlowable())
                        .build(this)

                loadFragment(
                    fragment = communityFeedFragment,
                    tag = "communityFeed"
                )

                findViewById<TextView>(R.id.communityDescription).text =
                    amityCommunity.description

                amityCommunity.iconUrl?.let {
                    Picasso.get().load(it).fit().into(findViewById<ImageView>(R.id.communityAvatarIv))
                }

                findViewById<TextView>(R.id.memberCountTv).text =
                    getString(R.string.members_count, amityCommunity.membersCount)

                findViewById<TextView>(R.id.postCountTv).text =
                    getString(R.string.posts_count, amityCommunity.postsCount)
            } else {
                myEmitter?.onNext(AmityFeedRefreshEvent())
            }
        }

        // community joined or not
        if (amityCommunity?.isJoined == true) {
            findViewById<Button>(R.id.joinCommunityBtn).toGoneVisibility()
            findViewById<FloatingActionButton>(R.id.createPostBtn).toVisibleVisibility()
            leaveCommunityMenuItem?.isVisible = true
        } else {
            findViewById<Button>(R.id.joinCommunityBtn).toVisibleVisibility()
            findViewById<FloatingActionButton>(R.id.createPostBtn).toGoneVisibility()
            findViewById<Button>(R.id.joinCommunityBtn).setOnClickListener { joinCommunity() }
            leaveCommunityMenuItem?.isVisible = false
        }
    }

    /**
     * canScrollVertically(-1) checks whether the list can move toward its top; a missing list
     * gives false, so refresh is allowed.
     */
    private fun checkRVScrollPosition(): Boolean {
        val recyclerView: RecyclerView? = findViewById(R.id.recycler_view_feed)
        var booleanCheck = recyclerView?.canScrollVertically(-1)
        if (booleanCheck == null) booleanCheck = false
        return booleanCheck
    }

    /**
     * Calls api to join community
     */
    private fun joinCommunity() {
        // Does nothing when there is no community or no communityId.
        val amityCommunity = amityCommunity ?: return
        amityCommunity.communityId?.let {
            socialFeedsViewModel.joinACommunity(it).observe(this) { response ->
                when (response.responseStatus) {
                    ResponseStatus.SUCCESS -> {
                        hideLoading()
                        // Marks the cached community as joined and reruns setupViews, so the
                        // buttons swap and setAmityViews, finding the fragment already added,
                        // sends a refresh.
                        this.amityCommunity?.isJoined = true
                        setupViews()
                    }
                    else -> {
                        processDefaultResponse(response)
                    }
                }
            }
        }
    }

    private fun leaveCommunity() {
        showLoading()
        // The leave call runs on the io scheduler and reports on the main thread. On completion it
        // hides loading and closes the screen; on error it only hides loading. The empty error
        // callback keeps RxJava from treating the error as unhandled.
        AmitySocialClient.newCommunityRepository()
            .leaveCommunity(amityCommunity?.communityId ?: "")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                hideLoading()
                finish()
            }.doOnError {
                hideLoading()
            }.subscribe({}, {})
    }

    override fun initializeViewModels() {
    }

    private var leaveCommunityMenuItem: MenuItem? = null

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.amity_leave_community, menu)
        leaveCommunityMenuItem = menu.findItem(R.id.leave_community)
        // A null community counts as not joined, so the item is hidden.
        leaveCommunityMenuItem?.isVisible = amityCommunity?.isJoined ?: false
        return super.onCreateOptionsMenu(menu)
    }

    private fun showLeaveCommunityMessage() {
        // Only the positive button leaves the community; cancel just closes the dialog.
        showDialog(
            ConfirmationDialogFragment.newWarningInstance(
                title = getString(R.string.amity_leave_community),
                message = getString(R.string.leave_community_msg),
                positiveText = getString(R.string.amity_leave),
                negativeText = getString(R.string.cancel)
            ).apply {
                setConfirmationListener(object : ConfirmationListener {
                    override fun onPositiveClick() {
                        leaveCommunity()
                    }

                    override fun onNegativeClick() {
                        //do nothing
                    }
                })
            }
        )
    }

    /********************************* Pull to refresh *******************************/
    private var myEmitter: FlowableEmitter<AmityFeedRefreshEvent>? = null

    /**
     * Builds event flowable
     */
    private fun createEventFlowable(): Flowable<AmityFeedRefreshEvent> {
        // With DROP, events sent while the subscriber has no demand are thrown away, not buffered.
        // Each new subscription overwrites myEmitter, so only the latest subscriber gets events.
        return Flowable.create({ emitter -> myEmitter = emitter }, BackpressureStrategy.DROP)
    }

    private fun onSwipeRefreshListener() {
        myEmitter?.onNext(AmityFeedRefreshEvent())
        val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.fragment_container) ?: return
        // The spinner stops after a fixed 1000 ms, whether or not the feed has finished loading.
        // The layout is looked up again inside the delayed block.
        swipeRefreshLayout.postDelayed({
            findViewById<SwipeRefreshLayout>(R.id.fragment_container)?.isRefreshing = false
        }, 1000)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful result from the create-post request refreshes the feed; all other
        // results go to the base class.
        if (requestCode == REQUEST_CREATE_POST && resultCode == RESULT_OK) {
            myEmitter?.onNext(AmityFeedRefreshEvent())
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /************************************* Menu item events ****************************************/
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home closes the screen and the leave item opens the confirmation; any other item goes to
        // the base class.
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            R.id.leave_community -> {
                showLeaveCommunityMessage()
                return true
            }
            else -> {
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
