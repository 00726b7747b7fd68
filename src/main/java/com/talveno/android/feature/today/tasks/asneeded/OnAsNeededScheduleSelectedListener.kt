/*
 * Callback that receives the schedule a user clicked.
 */
package com.talveno.android.feature.today.tasks.asneeded

import com.talveno.android.data.models.ScheduleModel

interface OnAsNeededScheduleSelectedListener {
    fun onAsNeededScheduleClick(scheduleModel: ScheduleModel)
}
