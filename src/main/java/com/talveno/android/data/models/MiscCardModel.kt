/*
 * Derives card details from the wrapped TaskModel by taking the first entry of an action list, or
 * by checking taskUrl for a tutorial marker.
 */
package com.talveno.android.data.models

class MiscCardModel(taskModel: TaskModel): BaseCardModel(taskModel) {
    val contextMessage: String?
        get() {
            // Uses taskActions, whereas trackingGoal reads the separate actions list; an empty
            // list gives null.
            return taskModel.taskActions.firstOrNull()?.action?.contextMessage
        }

    val trackingGoal: String?
        get() {
            return taskModel.actions.firstOrNull()?.goal
        }

    val isTutorialAddTaskStep: Boolean
        get() {
            // This is a substring test, so a null taskUrl gives false rather than throwing, and
            // any URL that contains the marker counts.
            return taskUrl?.contains("tutorial:addTask") == true
        }

    val isTutorialWelcomeStep: Boolean
        get() {
            return taskUrl?.contains("tutorial:welcome") == true
        }

    val isTutorialNotificationStep: Boolean
        get() {
            return taskUrl?.contains("tutorial:enableNotifications") == true
        }
}
