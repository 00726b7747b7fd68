// Stand-in for the social SDK UI kit's post list (com.elvivik.socialcloud.uikit, not served by any
// registry): the feed's RecyclerView, built in code, with one row per post (author, community, time,
// text, images) whose taps go to the click listeners.
package com.elvivik.socialcloud.uikit.community.newsfeed.fragment

import android.content.Context
import android.graphics.Typeface
import android.text.format.DateUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.paging.PagedListAdapter
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elvivik.socialcloud.sdk.core.file.AmityImage
import com.elvivik.socialcloud.sdk.core.user.AmityUser
import com.elvivik.socialcloud.sdk.social.AmitySocialClient
import com.elvivik.socialcloud.sdk.social.community.AmityCommunity
import com.elvivik.socialcloud.sdk.social.feed.AmityPost
import com.elvivik.socialcloud.uikit.AmityUIKitClient
import com.elvivik.socialcloud.uikit.community.newsfeed.listener.AmityCommunityClickListener
import com.squareup.picasso.Picasso
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

private const val TAG = "AmityFeed"

/**
 * The feed list. Its id is the host app's `recycler_view_feed` id (looked up by name, since a library
 * has no access to the app's R), so the host can find the list.
 */
internal fun createFeedRecyclerView(context: Context, feedAdapter: RecyclerView.Adapter<*>): RecyclerView =
    RecyclerView(context).apply {
        val feedId = resources.getIdentifier("recycler_view_feed", "id", context.packageName)
        id = if (feedId != 0) feedId else View.generateViewId()
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        layoutManager = LinearLayoutManager(context)
        addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        adapter = feedAdapter
        // a list keeps its first row in place when rows come above it: a feed read from its top shows the new posts there
        feedAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                if (positionStart == 0 && !canScrollVertically(-1)) scrollToPosition(0)
            }
        })
    }

/**
 * Hands taps on a row to the listeners: an author to the app-wide user listener; a community to the
 * feed's own listener, else to the app-wide community listener.
 */
internal class AmityPostClicks(
    private val fragment: Fragment,
    private val communityClickListener: AmityCommunityClickListener?
) {
    fun onUser(user: AmityUser) {
        AmityUIKitClient.getSocialUISettings().globalUserClickListener?.onClickUser(fragment, user)
    }

    fun onCommunity(community: AmityCommunity) {
        val listener = communityClickListener
        if (listener != null) {
            listener.onClickCommunity(community)
        } else {
            AmityUIKitClient.getSocialUISettings().globalCommunityClickListener?.onClickCommunity(fragment, community)
        }
    }
}

private object AmityPostDiff : DiffUtil.ItemCallback<AmityPost>() {
    override fun areItemsTheSame(oldItem: AmityPost, newItem: AmityPost) = oldItem.postId == newItem.postId
    // each read of a post makes its target anew (never equal), and a row reads its post again when bound: same when not updated since
    override fun areContentsTheSame(oldItem: AmityPost, newItem: AmityPost) = oldItem.updatedAt() == newItem.updatedAt()
}

/** Rows of a feed given as PagedLists (the global feed). */
@Suppress("DEPRECATION")
internal class AmityPostPagedListAdapter(private val clicks: AmityPostClicks, private val showCommunity: Boolean) :
    PagedListAdapter<AmityPost, AmityPostViewHolder>(AmityPostDiff) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = AmityPostViewHolder(parent.context, clicks, showCommunity)
    override fun onBindViewHolder(holder: AmityPostViewHolder, position: Int) = holder.bind(getItem(position))
    override fun onViewRecycled(holder: AmityPostViewHolder) = holder.bind(null)
}

/** Rows of a feed given as PagingData (a community feed). */
internal class AmityPostPagingDataAdapter(private val clicks: AmityPostClicks, private val showCommunity: Boolean) :
    PagingDataAdapter<AmityPost, AmityPostViewHolder>(AmityPostDiff) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = AmityPostViewHolder(parent.context, clicks, showCommunity)
    override fun onBindViewHolder(holder: AmityPostViewHolder, position: Int) = holder.bind(getItem(position))
    override fun onViewRecycled(holder: AmityPostViewHolder) = holder.bind(null)
}

/**
 * One post. Feed pages hold the bare post, so the row also reads the post's live object (author and
 * child posts, where images are) and, for a community post, the community (name and click target).
 */
internal class AmityPostViewHolder(
    context: Context,
    private val clicks: AmityPostClicks,
    private val showCommunity: Boolean
) : RecyclerView.ViewHolder(LinearLayout(context)) {

    private val authorTv = TextView(context).apply { setTypeface(typeface, Typeface.BOLD) }
    private val communityTv = TextView(context)
    private val timeTv = TextView(context)
    private val textTv = TextView(context)
    private val imagesLl = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    private val lookups = CompositeDisposable()
    private val padding = (16 * context.resources.displayMetrics.density).toInt()

    init {
        (itemView as LinearLayout).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setPadding(padding, padding, padding, padding)
            addView(authorTv)
            addView(communityTv)
            addView(timeTv)
            addView(textTv)
            addView(imagesLl)
        }
    }

    /** Shows the post; null (a placeholder or a recycled row) empties the row. */
    fun bind(post: AmityPost?) {
        lookups.clear()
        communityTv.text = ""
        communityTv.setOnClickListener(null)
        val communityTarget = post?.target as? AmityPost.Target.COMMUNITY
        communityTv.visibility = if (showCommunity && communityTarget != null) View.VISIBLE else View.GONE
        if (post == null) {
            authorTv.text = ""
            timeTv.text = ""
            textTv.text = ""
            imagesLl.removeAllViews()
            return
        }
        showPost(post)
        lookups.add(
            AmitySocialClient.newPostRepository().getPost(post.postId).firstElement()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ showPost(it) }, { Log.w(TAG, "Post ${post.postId} not read", it) })
        )
        if (showCommunity && communityTarget != null) {
            val community = communityTarget.getCommunity()
            if (community != null) {
                showCommunity(community)
            } else {
                lookups.add(
                    AmitySocialClient.newCommunityRepository().getCommunity(communityTarget.targetCommunityId).firstElement()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ showCommunity(it) }, { Log.w(TAG, "Community of post ${post.postId} not read", it) })
                )
            }
        }
    }

    private fun showPost(post: AmityPost) {
        val author = post.getPostedUser()
        authorTv.text = author?.displayName ?: post.postedUserId
        authorTv.setOnClickListener(author?.let { user -> View.OnClickListener { clicks.onUser(user) } })
        authorTv.isClickable = author != null
        timeTv.text = post.createdAt?.let { DateUtils.getRelativeTimeSpanString(it.millis) } ?: ""
        val text = (post.data as? AmityPost.Data.TEXT)?.text.orEmpty()
        textTv.text = text
        textTv.visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
        // An image post holds its image itself; a text post with images holds them as child posts.
        imagesLl.removeAllViews()
        (listOf(post) + post.getChildren())
            .mapNotNull { (it.data as? AmityPost.Data.IMAGE)?.getImage()?.getUrl(AmityImage.Size.LARGE) }
            .forEach { url ->
                val imageView = ImageView(itemView.context).apply {
                    adjustViewBounds = true
                    setPadding(0, padding / 2, 0, 0)
                }
                imagesLl.addView(imageView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                Picasso.get().load(url).into(imageView)
            }
    }

    private fun showCommunity(community: AmityCommunity) {
        communityTv.text = community.displayName
        communityTv.setOnClickListener { clicks.onCommunity(community) }
    }
}
