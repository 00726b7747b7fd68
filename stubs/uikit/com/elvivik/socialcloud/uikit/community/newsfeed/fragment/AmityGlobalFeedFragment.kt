// Stand-in for the social SDK UI kit's global feed screen (com.elvivik.socialcloud.uikit, not served
// by any registry): lists the posts of the current user's global feed, loads them again on each
// refresh event, and hands taps on authors and communities to the listeners.
package com.elvivik.socialcloud.uikit.community.newsfeed.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.elvivik.socialcloud.sdk.social.AmitySocialClient
import com.elvivik.socialcloud.uikit.community.newsfeed.events.AmityFeedRefreshEvent
import com.elvivik.socialcloud.uikit.community.newsfeed.listener.AmityCommunityClickListener
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class AmityGlobalFeedFragment : Fragment() {

    // Set by the builder only; a fragment the system recreates has neither.
    private var refreshEvents: Flowable<AmityFeedRefreshEvent>? = null
    private var communityClickListener: AmityCommunityClickListener? = null

    private var adapter: AmityPostPagedListAdapter? = null
    private var feedDisposable: Disposable? = null
    private var refreshDisposable: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val postAdapter = AmityPostPagedListAdapter(AmityPostClicks(this, communityClickListener), showCommunity = true)
        adapter = postAdapter
        return createFeedRecyclerView(requireContext(), postAdapter)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadPosts()
        refreshDisposable = refreshEvents?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ loadPosts() }, { Log.w("AmityFeed", "Refresh events failed", it) })
    }

    /** A new query fetches the first page again; its list replaces the one shown. */
    @Suppress("DEPRECATION")
    private fun loadPosts() {
        feedDisposable?.dispose()
        feedDisposable = AmitySocialClient.newFeedRepository().getGlobalFeed().build().query()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ adapter?.submitList(it) }, { Log.w("AmityFeed", "Global feed failed", it) })
    }

    override fun onDestroyView() {
        feedDisposable?.dispose()
        refreshDisposable?.dispose()
        adapter = null
        super.onDestroyView()
    }

    class Builder internal constructor() {
        // Callers set this field by reflection, so the name must stay.
        private var communityClickListener: AmityCommunityClickListener? = null
        private var refreshEvents: Flowable<AmityFeedRefreshEvent>? = null

        /** Each event makes the feed load its posts again. */
        fun feedRefreshEvents(refreshEvents: Flowable<AmityFeedRefreshEvent>): Builder = apply {
            this.refreshEvents = refreshEvents
        }

        /** The fragment, for the caller to add to [activity]. */
        fun build(activity: AppCompatActivity): AmityGlobalFeedFragment = AmityGlobalFeedFragment().also {
            it.refreshEvents = refreshEvents
            it.communityClickListener = communityClickListener
        }
    }

    companion object {
        fun newInstance(): Builder = Builder()
    }
}
