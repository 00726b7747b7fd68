/*
 * Builds a today card for a medication task and sets its status once, when the card is created.
 */
package com.talveno.android.data.models

import com.talveno.android.utils.activeTime
import com.talveno.android.utils.passTime
import org.threeten.bp.LocalDateTime

class MedCardModel(taskModel: TaskModel) : TodayCardModel(taskModel) {

    init {
        setStatus()
    }

    private fun setStatus() {
        status = if (taskModel?.status == TaskStatus.UNAVAILABLE) {
            TodayCardStatus.NOT_READY
        } else if (isTakenOrReported()) {
            TodayCardStatus.COMPLETE
        } else {
            // With no task date-time the current moment is used, so the task is checked as if it
            // were due now.
            val dateTime = taskModel?.localDateTime ?: LocalDateTime.now()
            when {
                dateTime.activeTime(taskModel.timeWindow) && taskModel?.status == TaskStatus.AVAILABLE -> TodayCardStatus.READY
                dateTime.passTime() -> TodayCardStatus.MISSED
                else -> TodayCardStatus.NOT_READY
            }
        }
    }

    /**
     * INCOMPLETE counts as reported, so such a task shows COMPLETE rather than MISSED.
     */
    private fun isTakenOrReported(): Boolean {
        return taskModel?.status == TaskStatus.COMPLETE || taskModel?.status == TaskStatus.INCOMPLETE
    }
}
