/*
 * Builds a today card from a task, translating its task status into a card status once at
 * construction.
 */
package com.talveno.android.data.models

import com.talveno.android.utils.onlyDate
import java.util.Date

class WeeklyHeartCardModel(taskModel: TaskModel) : TodayCardModel(taskModel) {

    var date: String = taskModel.date

    init {
        // calculate status
        val status: TodayCardStatus = when (taskModel.status) {
            TaskStatus.AVAILABLE -> TodayCardStatus.READY
            TaskStatus.COMPLETE -> TodayCardStatus.COMPLETE
            TaskStatus.UNAVAILABLE -> {
                // An unavailable task counts as MISSED only if the action dated today by onlyDate
                // has a complete task; no match gives NOT_READY.
                val todayAction =
                    taskModel.taskActions.find { it.action?.task?.date == onlyDate(Date()) }
                if (todayAction?.action?.task?.status == TaskStatus.COMPLETE) {
                    TodayCardStatus.MISSED
                } else {
                    TodayCardStatus.NOT_READY
                }
            }
            else -> TodayCardStatus.NOT_READY
        }
        this.status = status
    }
}
