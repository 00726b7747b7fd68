/*
 * Callback contract for schedule rows, where each event passes the chosen schedule plus its group
 * and child positions in the expandable list.
 */
package com.talveno.android.feature.health.schedule

import com.talveno.android.data.models.UserSchedule

interface OnScheduleClickListener {
    fun onScheduleClick(schedule: UserSchedule, groupPosition: Int, childPosition: Int)
    fun onEditSchedule(schedule: UserSchedule, groupPosition: Int, childPosition: Int)
    fun onDeleteSchedule(schedule: UserSchedule, groupPosition: Int, childPosition: Int)
}
