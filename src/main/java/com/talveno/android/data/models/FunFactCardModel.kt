/*
 * Builds a today card for a fun-fact task.
 */
package com.talveno.android.data.models

class FunFactCardModel(taskModel: TaskModel): TodayCardModel(taskModel) {

    val funFact: FunFactModel?

    init {
        // Takes the first task action's fun fact, or else the first action's; may stay null.
        funFact = (
            taskModel.taskActions.find { it.funFactAction != null }?.funFactAction?.funFact
                ?: taskModel.actions.firstOrNull()?.funFact
            )
        calculateStatus()
    }
}
