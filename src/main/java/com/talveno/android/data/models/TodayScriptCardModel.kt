/*
 * A script card whose status also depends on the task's scheduled date, time and time window.
 */
package com.talveno.android.data.models

import com.talveno.android.utils.activeTime
import com.talveno.android.utils.fromStringFormat
import com.talveno.android.utils.passTime

class TodayScriptCardModel(taskModel: TaskModel) : BaseCardModel(taskModel) {

    init {
        // Only an AVAILABLE task inside its active window is READY. Any other AVAILABLE or
        // INCOMPLETE task is MISSED once passTime holds and NOT_READY before that, so an
        // INCOMPLETE task is never READY.
        status = when (taskModel.status) {
            TaskStatus.UNAVAILABLE -> TodayCardStatus.NOT_READY
            TaskStatus.COMPLETE -> TodayCardStatus.COMPLETE
            else -> {
                // A task without a time is treated as scheduled at 12:30:00 on its date.
                val date = fromStringFormat("${taskModel.date} ${taskModel.time ?: "12:30:00"}")
                if (date.activeTime(taskModel.timeWindow) && taskModel.status == TaskStatus.AVAILABLE)
                    TodayCardStatus.READY
                else {
                    if (date.passTime())
                        TodayCardStatus.MISSED
                    else TodayCardStatus.NOT_READY
                }
            }
        }
    }

    /**
     * Uses the task's own icon if it has one, and otherwise the url3x icon of its first action.
     */
    val iconUrl: String?
        get() = taskModel.iconUrl ?: taskModel.actions.firstOrNull()?.icon?.url3x
}
