/*
 * Picks an appointment or booking card's status from the task's state and scheduled time, and
 * reads the service name and schedule id from the task's first action. This init runs after
 * BaseCardModel's init, so the status set here replaces the one calculateStatus() set there.
 */
package com.talveno.android.data.models

import com.talveno.android.utils.activeTime
import com.talveno.android.utils.passTime
import org.threeten.bp.LocalDateTime

class AppointmentCardModel(taskModel: TaskModel) : BaseCardModel(taskModel) {
    init {
        // UNAVAILABLE and COMPLETE come straight from the task, and every other task status goes
        // to the time check below.
        status = when {
            taskModel.status == TaskStatus.UNAVAILABLE -> TodayCardStatus.NOT_READY
            taskModel.status == TaskStatus.COMPLETE -> TodayCardStatus.COMPLETE
            else -> {
                // If the task has no scheduled time, the current time is used.
                val time = taskModel.localDateTime ?: LocalDateTime.now()
                // A window of 0 becomes 60, so timeWindow 0 passes 60 to activeTime and timeWindow
                // 30 passes 30.
                val timeWindow = if (taskModel.timeWindow == 0) 60 else taskModel.timeWindow
                when {
                    time.activeTime(timeWindow) && taskModel.status == TaskStatus.AVAILABLE -> TodayCardStatus.READY
                    // MISSED is the only result here that is not READY, and it needs the first
                    // condition to fail and passTime() to be true.
                    time.passTime() -> TodayCardStatus.MISSED
                    else -> TodayCardStatus.READY
                }
            }
        }
    }

    fun isBooking(): Boolean {
        return taskModel.type == TaskType.BOOKING
    }

    val serviceName: String?
        get() {
        return if(this.isBooking()) {
            taskModel.taskActions.firstOrNull()?.bookingAction?.displayName
        } else {
            taskModel.taskActions.firstOrNull()?.appointmentAction?.displayName
        }
    }

    /**
     * This checks every action, but getScheduleIdChain reads only the first, so a true result here
     * can still come with a null id.
     */
    fun hasScheduleChain(): Boolean {
        return taskModel.taskActions.any { taskAction -> taskAction.bookingAction?.appointmentSchedules?.isNotEmpty() == true }
    }

    fun getScheduleIdChain(): String? {
        return taskModel.taskActions.firstOrNull()?.bookingAction?.appointmentSchedules?.firstOrNull()
    }
}
