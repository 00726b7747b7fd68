/*
 * Wraps a TaskModel as a today card: the card status is worked out once at construction, and the
 * exercises are exposed without repeats.
 */
package com.talveno.android.data.models

import com.talveno.android.utils.activeTime
import com.talveno.android.utils.fromStringFormat
import com.talveno.android.utils.passTime

class PhysioCardModel(
    taskModel: TaskModel
) : TodayCardModel(taskModel) {

    init {
        // COMPLETE and UNAVAILABLE map directly. Otherwise the scheduled time decides: READY only
        // inside the active window while AVAILABLE, MISSED once the time has passed, and NOT_READY
        // in every other case.
        status = when (taskModel.status) {
            TaskStatus.COMPLETE -> TodayCardStatus.COMPLETE
            TaskStatus.UNAVAILABLE -> TodayCardStatus.NOT_READY

            else -> {
                // A task with no time falls back to 12:30:00 on its date.
                val targetTime = fromStringFormat("${taskModel.date} ${taskModel.time ?: "12:30:00"}")
                val active = targetTime.activeTime(taskModel.timeWindow)

                when {
                    active && taskModel.status == TaskStatus.AVAILABLE -> TodayCardStatus.READY
                    targetTime.passTime() -> TodayCardStatus.MISSED
                    else -> TodayCardStatus.NOT_READY
                }
            }
        }
    }

    fun hasEmptyExerciseList(): Boolean {
        if (taskModel.taskActions.size == 1) {
            val action = taskModel.taskActions.first()

            // A single action with no exercise order, titled the same as the task, counts as
            // having no real exercise list.
            if (action.exerciseTherapy?.order == null && action.exerciseTherapy?.title == taskModel.name) {
                return true
            }
        }

        return false
    }

    override val title: String?
        get() {
        return taskModel.name
    }

    val exercises: List<TaskActionModel>
        get() {
        val uniqueExerciseIds = mutableSetOf<String?>()
        val uniqueTaskActions = mutableListOf<TaskActionModel>()

        for (action in taskModel.taskActions) {
            // Set.add returns false for repeats, so only the first action for each exercise id is
            // kept, and all null ids count as one.
            if (uniqueExerciseIds.add(action.exerciseTherapy?.exerciseTherapyId)) {
                uniqueTaskActions.add(action)
            }
        }

        return uniqueTaskActions
    }
}
