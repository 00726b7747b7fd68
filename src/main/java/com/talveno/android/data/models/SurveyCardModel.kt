/*
 * Builds a task card that picks the task's survey, then computes its status.
 */
package com.talveno.android.data.models

class SurveyCardModel(taskModel: TaskModel) : TodayCardModel(taskModel) {
    val survey: SurveyModel?
    init {
        val taskAction = taskModel.taskActions.firstOrNull { it.surveyAction != null }?.surveyAction
        // If the first survey action has no survey, falls back to the first action's survey.
        survey = taskAction?.survey ?: taskModel.actions.firstOrNull()?.survey
        calculateStatus()
    }
}
