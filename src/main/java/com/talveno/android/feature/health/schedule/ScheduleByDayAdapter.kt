/*
 * Presents user schedules as an expandable list with one group per date and one row per schedule.
 * The init block groups the list by forDate in first-seen order and sorts each group by start time
 * in place. Every other method then reads scheduleGroups by position, so ids are plain indexes.
 * Rows show title, optional subtitle, icon, time and a background picked by their place in the
 * group, and deleteItem edits the grouped lists directly.
 */
package com.talveno.android.feature.health.schedule

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.talveno.android.R
import com.talveno.android.data.models.ClientConfig
import com.talveno.android.data.models.UserSchedule
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.toAMPMFormat
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toInvisibleVisibility
import com.talveno.android.utils.toVisibleVisibility
import com.talveno.android.utils.upperCaseFirstChar
import com.squareup.picasso.Picasso

import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter

class ScheduleByDayAdapter(val userSchedule: List<UserSchedule>, val context: Context, val clientConfig: ClientConfig): BaseExpandableListAdapter() {

    /**
     * Pairs of a date and that date's schedules, built once in init, so a new schedule list needs
     * a new adapter.
     */
    private var scheduleGroups: List<Pair<LocalDate?, List<UserSchedule>>>

    init {
        // group by day, keeping the order in which days first appear
        scheduleGroups = userSchedule.groupBy { it.forDate }.toList()
        scheduleGroups.forEach {
            // sort contents of list by scheduled time
            val list = it.second as ArrayList<UserSchedule>
            // sortBy puts null start times first, so a group with times 9:00, none and 7:30
            // becomes none, 7:30, 9:00.
            list.sortBy { it.startTime }
        }
    }

    override fun hasStableIds() = false

    override fun getGroup(groupPosition: Int) = scheduleGroups[groupPosition]

    /**
     * Group and child ids are positions, which matches hasStableIds returning false.
     */
    override fun getGroupId(groupPosition: Int) = groupPosition.toLong()

    override fun getGroupCount() = scheduleGroups.size

    override fun isChildSelectable(groupPosition: Int, childPosition: Int) = true

    override fun getChildId(groupPosition: Int, childPosition: Int) = childPosition.toLong()

    override fun getChildrenCount(groupPosition: Int) = scheduleGroups[groupPosition].second.size

    override fun getChild(groupPosition: Int, childPosition: Int) = scheduleGroups[groupPosition].second[childPosition]

    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        val v = if (convertView == null) {
            val inflater = LayoutInflater.from(context)
            inflater.inflate(R.layout.row_group_schedule, parent, false)
        } else {
            convertView
        }
        val scheduleDate = scheduleGroups[groupPosition]
        // The EEEE pattern gives the full weekday name, so a Tuesday date shows Tuesday; a null
        // date leaves the header text null.
        v.findViewById<TextView>(R.id.scheduleGroupTv).text = scheduleDate.first?.format(DateTimeFormatter.ofPattern("EEEE"))?.upperCaseFirstChar()

        if (isExpanded) {
            Picasso.get().load(R.drawable.arrow_down).into(v.findViewById<ImageView>(R.id.expandedIndicatorIv))
        } else {
            Picasso.get().load(R.drawable.arrow_right).into(v.findViewById<ImageView>(R.id.expandedIndicatorIv))
        }
        return v
    }

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        val v = if (convertView == null) {
            val inflater = LayoutInflater.from(context)
            inflater.inflate(R.layout.row_schedule, parent, false)
        } else {
            convertView
        }
        val schedule = scheduleGroups[groupPosition].second[childPosition]
        v.findViewById<TextView>(R.id.titleTv).text = schedule.title

        // Both branches set visibility because a recycled row view may still carry the previous
        // row's state.
        if (schedule.subTitle != null) {
            v.findViewById<TextView>(R.id.subTitleTv).toVisibleVisibility()
            v.findViewById<TextView>(R.id.subTitleTv).text = schedule.subTitle
        } else {
            v.findViewById<TextView>(R.id.subTitleTv).toGoneVisibility()
        }
        // Icons larger than 100 by 100 are shrunk to fit inside that box while smaller ones keep
        // their size; the placeholder shows until the image loads.
        Picasso.get()
            .load(schedule.iconUrl)
            .resize(100, 100)
            .onlyScaleDown()
            .centerInside()
            .placeholder(R.drawable.ic_pill_placeholder)
            .into(v.findViewById<ImageView>(R.id.scheduleIconIv))
        v.findViewById<ImageView>(R.id.rightArrowIv).toGoneVisibility()

        // The background follows the row's place: a one-row group gets top_bottom, and a three-row
        // group gets top, middle and bottom in that order.
        if (childPosition == 0 && isLastChild) {
            v.findViewById<LinearLayout>(R.id.rootContainer).setBackgroundResource(R.drawable.row_schedule_top_bottom_background)
        } else if (childPosition == 0) {
            v.findViewById<LinearLayout>(R.id.rootContainer).setBackgroundResource(R.drawable.row_schedule_top_background)
        } else if (isLastChild) {
            v.findViewById<LinearLayout>(R.id.rootContainer).setBackgroundResource(R.drawable.row_schedule_bottom_background)
        } else {
            v.findViewById<LinearLayout>(R.id.rootContainer).setBackgroundResource(R.drawable.row_schedule_middle_background)
        }
        if (schedule.startTime != null) {
            v.findViewById<TextView>(R.id.timeTv).toVisibleVisibility()
            v.findViewById<TextView>(R.id.timeTv).text = schedule.startTime.toAMPMFormat()
        }
        else {
            v.findViewById<TextView>(R.id.timeTv).toInvisibleVisibility()
        }

        AnalyticsHelper.ignoreView(v.findViewById(R.id.titleTv))
        AnalyticsHelper.ignoreView(v.findViewById(R.id.subTitleTv))

        return v
    }

    /**
     * Removes the row from the grouped list only; no change notification is sent here, and if the
     * cast fails the data stays unchanged.
     */
    fun deleteItem(groupPosition: Int, childPosition: Int) {
        val list = scheduleGroups[groupPosition].second as? ArrayList
        list?.removeAt(childPosition)
    }
}
