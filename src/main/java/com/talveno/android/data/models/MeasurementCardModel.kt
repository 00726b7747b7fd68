/*
 * Builds a today card for a measurement task and sets its status once, when the card is created,
 * from the task's status, date, time and time window. It also gives the task's user measurements
 * and tells whether the first task action is a survey.
 */
package com.talveno.android.data.models

import com.talveno.android.utils.activeTime
import com.talveno.android.utils.fromStringFormat
import com.talveno.android.utils.onlyDate
import com.talveno.android.utils.passTime
import java.util.Date

class MeasurementCardModel(taskModel: TaskModel) : TodayCardModel(taskModel) {

    init {
        setStatus()
    }

    private fun setStatus() {
        status = when (taskModel?.status) {
            TaskStatus.UNAVAILABLE -> TodayCardStatus.NOT_READY
            TaskStatus.COMPLETE -> TodayCardStatus.COMPLETE
            else -> {
                // Tasks without a time are only ready on their own day
                if (taskModel.time == null) {
                    if (taskModel.date == Date().onlyDate()) TodayCardStatus.READY else TodayCardStatus.NOT_READY
                } else {
                    // The date and time are joined with a space before parsing; READY needs both
                    // activeTime for the window and AVAILABLE status, and otherwise a passed time
                    // gives MISSED.
                    val date = fromStringFormat("${taskModel.date} ${taskModel.time}")
                    when {
                        date.activeTime(taskModel.timeWindow) && taskModel.status == TaskStatus.AVAILABLE -> TodayCardStatus.READY
                        date.passTime() -> TodayCardStatus.MISSED
                        else -> TodayCardStatus.NOT_READY
                    }
                }
            }
        }
    }

    val userMeasurements: List<UserClinicalMeasurementModel>
        get() = taskModel.actions.mapNotNull { it.measurement }

    /**
     * Only the first task action is looked at, so a task with no actions gives false.
     */
    fun hasSurvey() = taskModel.taskActions.firstOrNull()?.action?.subCode == "survey"
}
