/*
 * Wraps a task as an activity card, calling calculateStatus during construction.
 */
package com.talveno.android.data.models

class ActivityCardModel(taskModel: TaskModel):
    TodayCardModel(taskModel) {

    init {
        calculateStatus()
    }

    val repetitionCountGoal: Int?
        get() {
            // Prefers the first activity action's goal, else the first action's dosage amount
            // converted to Int, and is null when neither exists.
            return taskModel.taskActions.firstOrNull {
                it.activityAction != null
            }?.activityAction?.repetitionCountGoal
                ?: taskModel.taskActions.firstOrNull()?.action?.dosageAmount?.toInt()
        }
}
