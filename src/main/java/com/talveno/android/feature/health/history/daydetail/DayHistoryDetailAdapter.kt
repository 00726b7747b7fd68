/*
 * Binds a list of one day's task records into rows showing icon, due time, title, optional
 * subtitle, colored status and completion time. RecyclerView reuses rows, so every bind explicitly
 * sets each optional view to visible or gone. Otherwise a state left over from an earlier task
 * would show.
 */
package com.talveno.android.feature.health.history.daydetail

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.talveno.android.R
import com.talveno.android.data.models.DayHistoryTaskDetailsModel
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.toAMPMformat
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toVisibleVisibility
import com.squareup.picasso.Picasso

class DayHistoryDetailAdapter(val taskList: List<DayHistoryTaskDetailsModel>, val mContext: Context) :
    RecyclerView.Adapter<DayDetailVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayDetailVH {
        val view = LayoutInflater.from(mContext).inflate(R.layout.row_day_detail, parent, false)
        return DayDetailVH(view)
    }

    override fun getItemCount(): Int = taskList.size

    override fun onBindViewHolder(holder: DayDetailVH, position: Int) {
        val model = taskList[position]
        // A remote icon URL takes priority. Without one, the row loads the local resource icon
        // instead.
        model.iconUrl?.let {
            Picasso.get().load(it).into(holder.taskIconIv)
        } ?: Picasso.get().load(model.resIconId).into(holder.taskIconIv)

        // Fall back to the raw time if it can't be formatted
        holder.dueTimeTv.text = try {
            // A null taskTime throws here and is caught. The fallback then assigns null, which
            // leaves the due time empty instead of crashing.
            toAMPMformat(model.taskTime!!)
        } catch (e: Exception) {
            model.taskTime
        }

        // Show the due time only on the first task of each time slot
        if (position > 0 && model.taskTime == taskList[position - 1].taskTime) {
            holder.dueTimeTv.toGoneVisibility()
        } else {
            holder.dueTimeTv.toVisibleVisibility()
        }

        holder.titleTv.text = model.title

        if (model.subTitle == null) {
            holder.subTitleTv.toGoneVisibility()
        } else {
            holder.subTitleTv.toVisibleVisibility()
            holder.subTitleTv.text = model.subTitle
        }

        holder.statusTv.setTextColor(ResourcesCompat.getColor(mContext.resources, model.taskStatus.colorId, null))
        // asNeeded is nullable, so null is treated the same as false when choosing the status
        // string.
        holder.statusTv.text = mContext.getString(model.taskStatus.getStringId(model.asNeeded == true))

        // Completion time is hidden when absent, and also for as-needed tasks even if a time was
        // recorded.
        if (model.completedTime == null || model.asNeeded == true) {
            holder.completionTimeTv.toGoneVisibility()
        } else {
            holder.completionTimeTv.toVisibleVisibility()
            holder.completionTimeTv.text = model.completedTime
        }

        AnalyticsHelper.ignoreView(holder.titleTv)
        AnalyticsHelper.ignoreView(holder.subTitleTv)
        AnalyticsHelper.ignoreView(holder.statusTv)
    }
}
