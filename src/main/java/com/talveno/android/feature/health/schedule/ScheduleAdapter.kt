/*
 * Groups a flat list of user schedules by task type into an expandable list, ranks the groups by a
 * fixed type priority, and sorts each group's items once at construction. Group rows show a plural
 * title and an expand arrow. Child rows show a title, subtitle, icon, time and a background picked
 * by row position. Row taps go to the listener unless tutorial mode is on. deleteItem edits the
 * grouped data in place but does not notify the list, so callers must refresh it themselves.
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
import com.talveno.android.data.models.IntervalUnit
import com.talveno.android.data.models.TaskType
import com.talveno.android.data.models.UserSchedule
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.toAMPMFormat
import com.squareup.picasso.Picasso
import kotlin.comparisons.compareBy

/**
 * The grouped lists are built once from scheduleList, so later edits to scheduleList are not seen,
 * and deleteItem changes only the grouped copies.
 */
class ScheduleAdapter(
    val scheduleList: List<UserSchedule>,
    val context: Context,
    val clientConfig: ClientConfig,
    var onScheduleClickListener: OnScheduleClickListener?,
    var tutorialMode : Boolean = false
) : BaseExpandableListAdapter() {

    // Groups are ordered: medication, measurement, appointment, booking, physio, health, script, then the rest
    private var scheduleGroups: List<Pair<TaskType?, List<UserSchedule>>> = scheduleList.groupBy {
        // groupBy builds each group as an ArrayList, which the casts in init and deleteItem rely
        // on; a null type becomes its own group among the unranked ones.
        it.type
    }.toList().sortedWith { o1, o2 ->
        when {
            // Each rank is checked for o1 before o2, so the first rank either group holds decides
            // the order; MEASUREMENT against APPOINTMENT passes both MEDICATION checks, then o1
            // matches MEASUREMENT and returns -1, putting measurements first.
            o1?.first == TaskType.MEDICATION -> {
                return@sortedWith -1
            }
            o2?.first == TaskType.MEDICATION -> {
                return@sortedWith 1
            }
            o1?.first == TaskType.MEASUREMENT -> {
                return@sortedWith -1
            }
            o2?.first == TaskType.MEASUREMENT -> {
                return@sortedWith 1
            }
            o1?.first == TaskType.APPOINTMENT -> {
                return@sortedWith -1
            }
            o2?.first == TaskType.APPOINTMENT -> {
                return@sortedWith 1
            }
            o1?.first == TaskType.BOOKING -> {
                return@sortedWith -1
            }
            o2?.first == TaskType.BOOKING -> {
                return@sortedWith 1
            }
            o1?.first == TaskType.PHYSIO -> {
                return@sortedWith -1
            }
            o2?.first == TaskType.PHYSIO -> {
                return@sortedWith 1
            }
            o1?.first == TaskType.HEALTH -> {
                return@sortedWith -1
            }
            o2?.first == TaskType.HEALTH -> {
                return@sortedWith 1
            }
            o1?.first == TaskType.SCRIPT -> {
                return@sortedWith -1
            }
            o2?.first == TaskType.SCRIPT -> {
                return@sortedWith 1
            }
        }
        -1
    }

    init {
        // Appointments and bookings sort by date then start time, other groups by start time
        scheduleGroups.forEach {
            // Sorting happens in place on the grouped lists; compareBy puts null dates or times
            // ahead of set ones, and groups of one item skip the sort.
            if (it.first == TaskType.APPOINTMENT || it.first == TaskType.BOOKING) {
                (it.second as ArrayList<UserSchedule>).sortWith(compareBy({ it.forDate }, { it.startTime }))
            } else if (it.second.size > 1) {
                (it.second as ArrayList<UserSchedule>).sortBy { schedule ->
                    schedule.startTime
                }
            }
        }
    }

    /**
     * Indices past the end are ignored; removing a group's last child leaves the group in place,
     * so it still shows a header with no rows.
     */
    fun deleteItem(groupPosition: Int, childPosition: Int) {
        if (groupPosition < scheduleGroups.size && childPosition < scheduleGroups[groupPosition].second.size) {
            // If the group is not an ArrayList, the safe cast yields null and nothing is removed.
            val schedule = scheduleGroups[groupPosition].second as? ArrayList<UserSchedule>
            schedule?.removeAt(childPosition)
        }
    }

    override fun getGroup(groupPosition: Int): Pair<TaskType?, List<UserSchedule>> {
        return scheduleGroups[groupPosition]
    }

    /**
     * Ids are just positions and hasStableIds is false, so ids shift after a deletion.
     */
    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        val groupView = convertView
            ?: LayoutInflater.from(context).inflate(R.layout.row_group_schedule, parent, false)
        val group = scheduleGroups[groupPosition]
        // A type with a nonzero plural title reads as the my_plural string, a space, then that
        // title; a null type or a zero resource falls back to my_schedule.
        groupView.findViewById<TextView>(R.id.scheduleGroupTv).text =
            if ((group.first?.getPluralTitle() ?: 0) != 0) (context.getString(R.string.my_plural) + " " + context.getString(
                group.first?.getPluralTitle() ?: -1
            )) else context.getString(
                R.string.my_schedule
            )
        // Both branches set the arrow because recycled group views keep the previous row's image.
        if (isExpanded) {
            Picasso.get().load(R.drawable.arrow_down)
                .into(groupView.findViewById<ImageView>(R.id.expandedIndicatorIv))
        } else {
            Picasso.get().load(R.drawable.arrow_right)
                .into(groupView.findViewById<ImageView>(R.id.expandedIndicatorIv))
        }
        return groupView
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return scheduleGroups[groupPosition].second.size
    }

    override fun getChild(groupPosition: Int, childPosition: Int): UserSchedule {
        return scheduleGroups[groupPosition].second[childPosition]
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        val childView =
            convertView ?: LayoutInflater.from(context).inflate(R.layout.row_schedule, parent, false)
        val group = scheduleGroups[groupPosition]
        val schedule = scheduleGroups[groupPosition].second[childPosition]
        childView.findViewById<TextView>(R.id.titleTv).text =
            schedule.title
        childView.findViewById<TextView>(R.id.subTitleTv).text =
            schedule.subTitle
        AnalyticsHelper.ignoreView(childView.findViewById<TextView>(R.id.titleTv))
        AnalyticsHelper.ignoreView(childView.findViewById<TextView>(R.id.subTitleTv))


        // The icon is shrunk to fit 100 by 100 but never enlarged, with the pill placeholder shown
        // while it loads.
        Picasso.get().load(schedule.iconUrl)
            .resize(100,100).onlyScaleDown().centerInside()
            .placeholder(R.drawable.ic_pill_placeholder)
            .into(childView.findViewById<ImageView>(R.id.scheduleIconIv))


        // Corners follow row position: a lone child gets the top-bottom shape, and a three-item
        // group gets top, middle, then bottom.
        if (childPosition == 0 && isLastChild) {
            childView.findViewById<LinearLayout>(R.id.rootContainer)
                .setBackgroundResource(R.drawable.row_schedule_top_bottom_background)
        } else if (childPosition == 0) {
            childView.findViewById<LinearLayout>(R.id.rootContainer)
                .setBackgroundResource(R.drawable.row_schedule_top_background)
        } else if (isLastChild) {
            childView.findViewById<LinearLayout>(R.id.rootContainer)
                .setBackgroundResource(R.drawable.row_schedule_bottom_background)
        } else {
            childView.findViewById<LinearLayout>(R.id.rootContainer)
                .setBackgroundResource(R.drawable.row_schedule_middle_background)
        }
        // A missing start time shows the as-needed label for AS_NEEDED schedules and otherwise an
        // empty string.
        childView.findViewById<TextView>(R.id.timeTv).text =
            schedule.startTime?.toAMPMFormat() ?: if (schedule.intervalUnit == IntervalUnit.AS_NEEDED) context.getString(
                IntervalUnit.AS_NEEDED.singularValue) else ""
        // The listener is reset on every bind so a recycled row reports its current schedule and
        // positions, and tutorialMode is read at tap time.
        childView.findViewById<LinearLayout>(R.id.rootContainer).setOnClickListener {
            if (tutorialMode.not()) onScheduleClickListener?.onScheduleClick(schedule,groupPosition,childPosition)
        }
        return childView
    }

    /**
     * Counts every group, including ones emptied by deleteItem.
     */
    override fun getGroupCount(): Int {
        return scheduleGroups.size
    }
}
