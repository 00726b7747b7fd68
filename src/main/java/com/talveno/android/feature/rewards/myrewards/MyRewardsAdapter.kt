/*
 * Feeds an ExpandableListView with one header per client approval section and one row per prize in
 * that section. The counts come from clientStatuses: there is one group per entry, and each
 * group's child count is that section's count. The rows themselves are looked up in rewardsPrizes
 * by approval status, and that map may not yet hold a list for a section. Rows with no loaded
 * prize show a shimmer placeholder. Expanding a section with no prize list asks prizeClickListener
 * to load it, and the host later rebinds the rows.
 */
package com.talveno.android.feature.rewards.myrewards

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.facebook.shimmer.ShimmerFrameLayout
import com.talveno.android.R
import com.talveno.android.data.models.ClientAprovalStatus
import com.talveno.android.data.models.ClientRewardSection
import com.talveno.android.data.models.UIRewardPrize
import com.talveno.android.utils.toInvisibleVisibility
import com.talveno.android.utils.toVisibleVisibility
import com.squareup.picasso.Picasso

import io.heap.autocapture.capture.HeapInstrumentation

import kotlinx.android.synthetic.main.row_reward_prize.view.*
import kotlinx.android.synthetic.main.row_rewards_header.view.*

import timber.log.Timber

/**
 * The adapter keeps no list of its own. Each bind looks the prize up again in rewardsPrizes, so
 * what a row shows depends on that map at bind time. A null map or a null listener is allowed and
 * just yields placeholders and inert rows.
 */
class MyRewardsAdapter(
    val clientStatuses: List<ClientRewardSection>,
    val rewardsPrizes: Map<ClientAprovalStatus, List<UIRewardPrize>?>?,
    val mContext: Context,
    val prizeClickListener: OnPrizeClickListener?
) : BaseExpandableListAdapter() {

    override fun getGroup(groupPosition: Int): Any {
        return clientStatuses[groupPosition]
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    /**
     * Ids are derived straight from positions by getGroupId and getChildId.
     */
    override fun hasStableIds(): Boolean {
        return true
    }

    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        val currentStatus = clientStatuses[groupPosition]

        // A recycled convertView keeps its previous binding, so every field below is set again on
        // each call.
        val currentView = convertView
            ?: LayoutInflater.from(mContext).inflate(R.layout.row_rewards_header, parent, false)

        val background = currentView.sectionBackground
        val sectionName = currentView.sectionName
        val arrow: ImageView = currentView.arrowIv

        background.setBackgroundResource(currentStatus.clientAprovalStatus.backgroundColorRes)
        sectionName.text = mContext.getString(currentStatus.clientAprovalStatus.userString)

        // The check runs on every bind of an expanded header. The load request is therefore
        // repeated on each redraw until the map has a non-null entry for this status.
        if (isExpanded) {
            if (rewardsPrizes?.get(currentStatus.clientAprovalStatus) == null) {
                prizeClickListener?.onRequestGroupPrizes(currentStatus.clientAprovalStatus)
            }
            arrow.setImageResource(R.drawable.arrow_down)
        } else {
            arrow.setImageResource(R.drawable.arrow_right)
        }
        return currentView
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // The count comes from the section's count, not from the loaded list. For example, a
        // section with count 3 and no map entry yields three shimmering placeholder rows.
        return clientStatuses[groupPosition].count
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        val childStatuses: List<UIRewardPrize>? =
            rewardsPrizes?.get(clientStatuses[groupPosition].clientAprovalStatus)
        // The return type is non-null, so an unloaded or out-of-range child is reported as an
        // empty string.
        return childStatuses?.getOrNull(childPosition) ?: ""
    }

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        val currentReward: UIRewardPrize? =
            rewardsPrizes?.get(clientStatuses[groupPosition].clientAprovalStatus)
                ?.getOrNull(childPosition)
        Timber.w("Current reward: $currentReward")
        val currentView = convertView
            ?: LayoutInflater.from(mContext).inflate(R.layout.row_reward_prize, parent, false)

        // With no prize at this position, the shimmer overlay is shown and started. Once the prize
        // arrives, the next bind hides it.
        if (currentReward == null) {
            currentView.shimmerContainer.showShimmer(false)
            currentView.shimmerContainer.startShimmer()
        } else {
            currentView.shimmerContainer.hideShimmer()
        }

        val prizeBackground = currentView.rewardBackground
        val rewardLabelTv: TextView = currentView.rewardLabelTv
        val rewardImageIv: ImageView = currentView.rewardImageIv
        val rewardBalanceTv: TextView = currentView.rewardBalanceTv
        val rightArrowIv: ImageView = currentView.rightArrowIv

        prizeBackground.setBackgroundResource(clientStatuses[groupPosition].clientAprovalStatus.outlinedBackgroundColorRes)

        rewardLabelTv.text = currentReward?.prizeName

        // Cancelling any pending Picasso request stops an image from an earlier binding of this
        // recycled view from landing here later.
        if (currentReward?.prizeImageUrl == null) {
            Picasso.get().cancelRequest(rewardImageIv)
            rewardImageIv.setImageDrawable(null)
        } else {
            Picasso.get()
                .load(currentReward.prizeImageUrl)
                .fit()
                .centerInside()
                .into(rewardImageIv)
        }

        // Placeholder rows show "-" as the balance.
        rewardBalanceTv.text = currentReward?.balanceString ?: "-"


        // The listener is replaced on every bind and captures this bind's reward and positions.
        // Placeholder rows therefore ignore taps.
        currentView.setOnClickListener {
           currentReward?.let { item -> prizeClickListener?.onPrizeClick(item, groupPosition, childPosition) }
        }

        rightArrowIv.setColorFilter(
            ContextCompat.getColor(
                mContext,
                clientStatuses[groupPosition].clientAprovalStatus.userTintColor
            )
        )

        // Only archived prizes can hide the arrow.
        val isDeletionShown =
            currentReward?.clientStatus == ClientAprovalStatus.ARCHIVED

        // The arrow is hidden only when an archived prize reports it cannot be unarchived.
        // INVISIBLE keeps its space, so the row layout does not shift. A null reward leaves the
        // arrow visible.
        if (isDeletionShown && currentReward?.canUnarchive() == false) {
            rightArrowIv.toInvisibleVisibility()
        } else {
            rightArrowIv.toVisibleVisibility()
        }

        return currentView
    }

    override fun getGroupCount(): Int {
        return clientStatuses.size
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

}
