/*
 * Shows a rank-ordered streak leaderboard in a RecyclerView. A loading row appears at the top
 * whenever the first entry is not rank 1, and another appears at the bottom while
 * shouldHaveMoreItemsToLoad is true. When the top row is present, adapter positions sit one ahead
 * of leaderboardList indices, and onBindViewHolder subtracts that offset. addMoreEntries merges
 * new pages into one list, and getHigherRank and getLowerRank return the first and last ranks it
 * holds.
 */
package com.talveno.android.feature.social.leaderboard

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.talveno.android.R
import com.talveno.android.data.models.LeaderboardEntry
import com.talveno.android.utils.AnalyticsHelper

class LeaderboardStreaksAdapter(
    var leaderboardList: List<LeaderboardEntry>,
    val userId: String,
    var shouldHaveMoreItemsToLoad: Boolean,
    val context: Context,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Both loading rows share view type 0, and every leaderboard row uses 1.
     */
    private val TYPE_ITEM: Int = 1
    private var TYPE_LOADING_HEADER: Int = 0

    fun addMoreEntries(newEntries: List<LeaderboardEntry>) {

        leaderboardList = leaderboardList + newEntries
        // On a duplicate rank the existing entry wins, because distinctBy keeps the first one it
        // sees. Sorting keeps ranks ascending.
        leaderboardList = leaderboardList.distinctBy { it.rank }.sortedBy { lb -> lb.rank }.toList()

        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == TYPE_LOADING_HEADER) {
            val v: View = LayoutInflater.from(context).inflate(R.layout.row_leaderboard_loading, parent, false)
            return LoadingViewHolder(v)
        }

        val v: View = LayoutInflater.from(context).inflate(R.layout.row_leaderboard_streak, parent, false)
        return LeaderboardStreakViewHolder(v)
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0 && shouldHaveLoadingHeader()) TYPE_LOADING_HEADER
        else if (position == itemCount - 1 && shouldHaveMoreItemsToLoad) TYPE_LOADING_HEADER
        else TYPE_ITEM
    }

    override fun getItemCount(): Int {
        // Example: ranks 5 to 14 with more to load give 12 rows. Positions 0 and 11 are loading
        // rows, and position 3 shows index 2, which is rank 7.
        return if (shouldHaveLoadingHeader() && shouldHaveMoreItemsToLoad) {
            leaderboardList.size + 2
        } else if (!shouldHaveLoadingHeader() && !shouldHaveMoreItemsToLoad) {
            leaderboardList.size
        } else {
            leaderboardList.size + 1
        }

    }

    fun getRankPosition(rank: Int): Int {
        for (i in leaderboardList.indices) {
            val lb = leaderboardList[i]
            if (lb.rank == rank) {
                return i
            }
        }

        // The result is a leaderboardList index and does not include the loading header offset.
        return -1
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {

        if (viewHolder is LoadingViewHolder) {
            return
        }

        if (viewHolder is LeaderboardStreakViewHolder) {

            val lb = leaderboardList[if (shouldHaveLoadingHeader()) position - 1 else position]

            viewHolder.rankTv.text = lb.rank.toString()
            viewHolder.usernameTv.text = lb.user?.username ?: context.getString(R.string.perx_user)
            viewHolder.pointsTv.text = (lb.streak ?: 0).toString()

            //Heap AutoCapture Exclude
            AnalyticsHelper.ignoreView(viewHolder.usernameTv)

            if (lb.userId == userId) {
                viewHolder.rowBackground.setBackgroundResource(R.drawable.white_rounded_background)
            } else {
                // The background is cleared because recycled rows may still carry the highlight.
                viewHolder.rowBackground.setBackgroundResource(0)
            }

        }
    }


    fun shouldHaveLoadingHeader(): Boolean {
        // This is also true for an empty list, since a null rank differs from 1.
        return leaderboardList.firstOrNull()?.rank != 1
    }

    fun getHigherRank(): Int? {
        return leaderboardList.firstOrNull()?.rank
    }

    fun getLowerRank(): Int? {
        return leaderboardList.lastOrNull()?.rank
    }
}
