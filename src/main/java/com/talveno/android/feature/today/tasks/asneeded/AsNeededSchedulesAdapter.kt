/*
 * Turns a list of ScheduleModel items into as-needed rows, each with an icon, a title and a
 * subtitle. Recycled row views are reused, so every field is reset on each bind. A tap on a row
 * passes that row's schedule to the listener, which the list fragment sets after it builds the
 * adapter.
 */
package com.talveno.android.feature.today.tasks.asneeded

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.talveno.android.R
import com.talveno.android.data.models.ScheduleModel
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.toInvisibleVisibility
import com.talveno.android.utils.toVisibleVisibility
import com.squareup.picasso.Picasso

class AsNeededSchedulesAdapter(
    val mContext: Context, val scheduleList: List<ScheduleModel>
) : ArrayAdapter<ScheduleModel>(mContext, R.layout.row_as_needed_schedule,
    scheduleList) {

    /**
     * Assigned after construction; while it is null, row taps do nothing.
     */
    var onAsNeededScheduleSelectedListener: OnAsNeededScheduleSelectedListener? = null

    /**
     * A recycled convertView may still show another item's data, so each branch below sets the
     * image and visibility explicitly.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val schedule = getItem(position)
        val layout =
            if (convertView == null) LayoutInflater.from(mContext).inflate(R.layout.row_as_needed_schedule, parent, false)
            else convertView

        schedule?.icon?.let {
            Picasso.get()
                .load(it)
                .into(layout.findViewById<ImageView>(R.id.medIconIv))
        } ?: run {
            // Cancels any pending Picasso load on this reused ImageView, so an earlier row's image
            // cannot arrive later and replace the placeholder.
            Picasso.get().cancelRequest(layout.findViewById<ImageView>(R.id.medIconIv))
            layout.findViewById<ImageView>(R.id.medIconIv).setImageResource(R.drawable.ic_pill_placeholder)
        }

        if (schedule?.userTitle != null) {
            layout.findViewById<TextView>(R.id.medNameTv).toVisibleVisibility()
            layout.findViewById<TextView>(R.id.medNameTv).text = schedule.userTitle
        } else {
            layout.findViewById<TextView>(R.id.medNameTv).toInvisibleVisibility()
        }

        if (schedule?.userSubTitle != null) {
            layout.findViewById<TextView>(R.id.medDosageTv).toVisibleVisibility()
            layout.findViewById<TextView>(R.id.medDosageTv).text = schedule.userSubTitle
        } else {
            layout.findViewById<TextView>(R.id.medDosageTv).toInvisibleVisibility()
        }

        // The listener is set again on every bind, so a reused view reports the schedule at its
        // current position and not the one it first showed.
        layout.findViewById<LinearLayout>(R.id.rootRowView)?.setOnClickListener {
            schedule?.let {
                onAsNeededScheduleSelectedListener?.onAsNeededScheduleClick(it)
            }
        }

        layout.findViewById<LinearLayout>(R.id.rootRowView)?.let { AnalyticsHelper.ignoreView(it) }

        return layout
    }
}
