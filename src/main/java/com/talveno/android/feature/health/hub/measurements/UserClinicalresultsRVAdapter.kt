/*
 * Feeds a paged list of clinical results into a RecyclerView, drawing one row per result plus,
 * while hasMoreItems is true, a trailing loading row. Binding that loading row calls
 * onNeedMoreClinicalResultsListener. The next page comes back either through addNewResults or
 * through submitList followed by notifyNewResults. Both paths decide from pageSize whether the
 * last page has arrived, and clearing hasMoreItems drops the loading row so no further page is
 * requested.
 */
package com.talveno.android.feature.health.hub.measurements

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.talveno.android.R
import com.talveno.android.data.models.ClinicalResultModel
import com.talveno.android.feature.social.leaderboard.LoadingViewHolder
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.toStringFormat

class UserClinicalresultsRVAdapter(
    diffCallback: DiffUtil.ItemCallback<ClinicalResultModel>,
    val userDisplayUnit: String?,
    val molarMass: Float?,
    var hasMoreItems: Boolean,
    var pageSize: Int,
    val mContext: Context,
    val precision: Int,
) : ListAdapter<ClinicalResultModel, RecyclerView.ViewHolder>(diffCallback) {

    private val ITEM_TYPE_LOADING = 1
    private var ITEM_TYPE_RESULT = 0
    /**
     * Holds the size seen at the previous notifyNewResults call, so a fetch that added nothing can
     * be spotted.
     */
    private var lastItemCount = currentList.size

    override fun getItemViewType(position: Int): Int {
        if (hasMoreItems) {
            // The loading row sits one past the last result, so with 20 results position 20 is the
            // loading row.
            if (position == currentList.size) {
                return ITEM_TYPE_LOADING
            }
        }
        return ITEM_TYPE_RESULT
    }

    /**
     * Adds one slot for the loading row only while more pages may exist.
     */
    override fun getItemCount(): Int = if (hasMoreItems) super.getItemCount() + 1 else super.getItemCount()

    var onNeedMoreClinicalResultsListener: OnNeedMoreClinicalResultsListener? = null
    var onUserClinicalResultClickListener: OnUserClinicalResultClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val vh: RecyclerView.ViewHolder
        if (viewType == ITEM_TYPE_RESULT) {
            val rootView =
                LayoutInflater.from(mContext)
                    .inflate(R.layout.row_user_clinical_result, parent, false)
            vh = ResultVH(rootView)
        } else {
            val rootView = LayoutInflater.from(mContext)
                .inflate(R.layout.row_measurement_result_loading, parent, false)
            vh = LoadingViewHolder(rootView)
        }
        return vh
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ResultVH) {
            // Only result holders reach here, and their positions are always below
            // currentList.size.
            val clinicalResult = currentList[position]
            holder.resultTv.text =
                clinicalResult.getUserValueInStringFormat(userDisplayUnit, molarMass, precision)
            holder.dateTv.text =
                clinicalResult.measuredAt.toStringFormat("EEE, MMM dd, hh:mm a")

            holder.rootView.setOnClickListener {
                onUserClinicalResultClickListener?.onUserClinicalResultClick(clinicalResult)
            }
            AnalyticsHelper.ignoreView(holder.resultTv)
            AnalyticsHelper.ignoreView(holder.dateTv)
        } else {
            // The loading row became visible, so ask for the next page
            onNeedMoreClinicalResultsListener?.onNeedMoreClinicalResults()
        }
    }

    fun addNewResults(newResults: List<ClinicalResultModel>) {
        // A short page ends paging: with pageSize 20, a batch of 7 clears hasMoreItems, so the
        // loading row is no longer counted.
        if (newResults.size < pageSize) hasMoreItems = false
        val updatedResults = currentList.toMutableList()
        updatedResults.addAll(newResults)
        submitList(updatedResults)
        notifyDataSetChanged()
    }

    fun notifyNewResults() {
        // With pageSize 20, a size of 40 after 20 keeps paging. A size of 40 again after 40 means
        // the fetch added nothing, and 45 is a partial page; both of these clear hasMoreItems.
        if (currentList.size % pageSize == 0) {
            if (currentList.size == lastItemCount) {
                hasMoreItems = false
            }
        } else {
            hasMoreItems = false
        }
        lastItemCount = currentList.size
        notifyDataSetChanged()
    }
}
