package com.talveno.android.feature.social.leaderboard

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.talveno.android.R
import com.talveno.android.data.models.LeaderboardEntry
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toVisibleVisibility

import java.text.NumberFormat

class LeaderboardPointsAdapter(
    var leaderboardList: List<LeaderboardEntry>,
    val nextLevelPoints: Int,
    val userId: String,
    var shouldHaveMoreItemsToLoad: Boolean,
    val context: Context
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * One view type serves both the top and bottom loading rows.
     */
    private var TYPE_LOADING_HEADER = 0
    private val TYPE_ITEM = 1

    // Adds new user api points to the list
    fun addMoreEntries(newEntries: List<LeaderboardEntry>) {
        (leaderboardList as ArrayList<LeaderboardEntry>).addAll(newEntries)

        // Avoid duplicate entries for new rank positions laying between pages
        leaderboardList =
                leaderboardList.distinctBy { it.rank }.sortedBy { it.rank }.toMutableList()
        // The list must be an ArrayList for the addAll cast. distinctBy keeps the first entry per
        // rank, so already loaded rows win. Sorting can move any row, so everything is redrawn.
        notifyDataSetChanged()
    }

    // Inflates the cell layout from xml when needed
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return if (viewType == TYPE_LOADING_HEADER) {
            // Inflating recycle view item layout
            val mView = LayoutInflater.from(context).inflate(
                R.layout.row_leaderboard_loading, parent, false
            ) // Here Creating Views
            LoadingViewHolder(
                mView
            )
        } else {
            val mView = LayoutInflater.from(context).inflate(
                R.layout.row_leaderboard, parent, false
            ) // Here Creating Views
            LeaderboardViewHolder(
                mView
            )
        }
    }

    // Total amount of items on the recyclerview
    override fun getItemCount(): Int {
        // A top row appears while rank 1 is not loaded and a bottom row while more can load. With
        // 20 entries and both rows, the count is 22.
        return if (shouldHaveLoadingHeader() && shouldHaveMoreItemsToLoad) {
            leaderboardList.size + 2
        } else if (!shouldHaveLoadingHeader() && !shouldHaveMoreItemsToLoad) {
            leaderboardList.size
        } else leaderboardList.size + 1
    }

    // Returns the recyclerview position of a given rank number, if any
    fun getRankPosition(rank: Int): Int {
        val recyclerPosition = leaderboardList.indexOfFirst { it.rank == rank }
        // An unknown rank gives -1, or 0 (the top loading row) when that row is shown.
        return if (shouldHaveLoadingHeader()) recyclerPosition + 1 else recyclerPosition
    }

    override fun getItemViewType(position: Int): Int {
        // The top row is checked first, so an empty list still gets it at position 0.
        if (position == 0 && shouldHaveLoadingHeader())
            return TYPE_LOADING_HEADER
        else if (position == itemCount - 1 && shouldHaveMoreItemsToLoad) {
            return TYPE_LOADING_HEADER
        }
        return TYPE_ITEM
    }

    // Binds the data from the LeaderboardEntry object with the viewholder
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder is LoadingViewHolder) {

        } else if (viewHolder is LeaderboardViewHolder) {
            // Skips the top loading row so the position maps to a list index.
            val index = if (shouldHaveLoadingHeader()) position - 1 else position
            val leaderboardItem = leaderboardList[index]

            viewHolder.rankTv.text = leaderboardItem.rank.toString()
            viewHolder.usernameTv.text = leaderboardItem.user?.username ?: context.getString(R.string.perx_user)
            // Null points are shown as 0, grouped for the default locale, such as 12,345.
            viewHolder.pointsTv.text = NumberFormat.getInstance().format(leaderboardItem.points ?: 0)
            viewHolder.pointsProgress.max = nextLevelPoints.toFloat()
            viewHolder.pointsProgress.progress = (leaderboardItem.points ?: 0).toFloat()
            // A zero target gives the bar no range, so it is hidden.
            if (nextLevelPoints == 0) {
                viewHolder.pointsProgress.toGoneVisibility()
            } else {
                viewHolder.pointsProgress.toVisibleVisibility()
            }

            AnalyticsHelper.ignoreView(viewHolder.usernameTv)

            if (leaderboardItem.userId == userId){
                viewHolder.rowBackground.setBackgroundResource(R.drawable.white_rounded_background)
            }
            else {
                // Recycled rows must drop the highlight left from another user's row.
                viewHolder.rowBackground.setBackgroundResource(0)
            }
        }
    }

    // True unless the rank number "1" is currently the first entry of the list
    fun shouldHaveLoadingHeader(): Boolean =
        (leaderboardList.firstOrNull()?.rank ?: -1) != 1


    // Returns the higher rank of the currently loaded users
    fun getHigherRank(): Int? = leaderboardList.firstOrNull()?.rank


    // Returns the lower rank of the currently loaded users
    fun getLowerRank(): Int? = leaderboardList.lastOrNull()?.rank
}
