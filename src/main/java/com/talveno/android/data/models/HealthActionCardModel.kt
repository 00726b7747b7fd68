/*
 * Builds a card model from a task and works out its card status once, at construction, from the
 * task's status, date, time and time window.
 */
package com.talveno.android.data.models

import com.talveno.android.utils.activeTime
import com.talveno.android.utils.fromStringFormat
import com.talveno.android.utils.passTime

class HealthActionCardModel(taskModel: TaskModel) : BaseCardModel(taskModel) {

    val actionTitle get() = taskModel.taskActions.firstOrNull()?.healthAction?.title

    val iconUrl get() = taskModel.actions.firstOrNull()?.icon?.url3x

    init {
        // Unavailable tasks show as not ready and complete ones as complete; every other status is
        // judged by the task's scheduled moment.
        val todayCardStatus = when (taskModel.status) {
            TaskStatus.UNAVAILABLE -> TodayCardStatus.NOT_READY
            TaskStatus.COMPLETE-> TodayCardStatus.COMPLETE
            else -> {
                val date = taskModel.date
                // A missing time falls back to 12:30:00 so the date can still be parsed.
                val time = taskModel.time ?: "12:30:00"
                val actionDateTime = fromStringFormat("$date $time")
                val activeTime = actionDateTime.activeTime(taskModel.timeWindow)


                // Only an AVAILABLE task inside its active window is READY; otherwise MISSED if
                // passTime reports true, else NOT_READY.
                if (activeTime && taskModel.status == TaskStatus.AVAILABLE) TodayCardStatus.READY else if(actionDateTime.passTime()) TodayCardStatus.MISSED else TodayCardStatus.NOT_READY
            }
        }
        status = todayCardStatus
    }

}
