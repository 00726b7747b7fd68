// Stand-in for the social SDK UI kit's community feed screen (com.elvivik.socialcloud.uikit, not
// served by any registry): lists the published posts of one community, newest first, loads them again
// on each refresh event, and hands taps on authors to the user listener.
package com.elvivik.socialcloud.uikit.community.newsfeed.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.paging.ExperimentalPagingApi
import com.elvivik.socialcloud.sdk.social.AmitySocialClient
import com.elvivik.socialcloud.uikit.community.newsfeed.events.AmityFeedRefreshEvent
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

private const val ARG_COMMUNITY_ID = "communityId"

class AmityCommunityFeedFragment : Fragment() {

    // Set by the builder only; a fragment the system recreates keeps its community but has no events.
    private var refreshEvents: Flowable<AmityFeedRefreshEvent>? = null

    private var adapter: AmityPostPagingDataAdapter? = null
    private var feedDisposable: Disposable? = null
    private var refreshDisposable: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Every post here is in this community, so rows do not name it.
        val postAdapter = AmityPostPagingDataAdapter(AmityPostClicks(this, null), showCommunity = false)
        adapter = postAdapter
        return createFeedRecyclerView(requireContext(), postAdapter)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadPosts()
        refreshDisposable = refreshEvents?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ loadPosts() }, { Log.w("AmityFeed", "Refresh events failed", it) })
    }

    /** A new query fetches the first page again; its data replaces the posts shown. */
    @OptIn(ExperimentalPagingApi::class)
    private fun loadPosts() {
        val communityId = requireArguments().getString(ARG_COMMUNITY_ID) ?: return
        feedDisposable?.dispose()
        feedDisposable = AmitySocialClient.newPostRepository().getPosts().targetCommunity(communityId).build().getPagingData()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ adapter?.submitData(viewLifecycleOwner.lifecycle, it) }, { Log.w("AmityFeed", "Community feed failed", it) })
    }

    override fun onDestroyView() {
        feedDisposable?.dispose()
        refreshDisposable?.dispose()
        adapter = null
        super.onDestroyView()
    }

    class Builder internal constructor(private val communityId: String) {
        private var refreshEvents: Flowable<AmityFeedRefreshEvent>? = null

        /** Each event makes the feed load its posts again. */
        fun feedRefreshEvents(refreshEvents: Flowable<AmityFeedRefreshEvent>): Builder = apply {
            this.refreshEvents = refreshEvents
        }

        /** The fragment, for the caller to add to [activity]. */
        fun build(activity: AppCompatActivity): AmityCommunityFeedFragment = AmityCommunityFeedFragment().also {
            it.arguments = Bundle().apply { putString(ARG_COMMUNITY_ID, communityId) }
            it.refreshEvents = refreshEvents
        }
    }

    companion object {
        fun newInstance(communityId: String): Builder = Builder(communityId)
    }
}
