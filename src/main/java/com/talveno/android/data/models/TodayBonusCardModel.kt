/*
 * Derives a bonus card's Today status from its task's status.
 */
package com.talveno.android.data.models

class TodayBonusCardModel(taskModel: TaskModel): TodayCardModel(taskModel) {
    init {
        // Runs after TodayCardModel's init, so it replaces any status the parent set; any task
        // status other than COMPLETE or AVAILABLE leaves NOT_READY.
        status = TodayCardStatus.NOT_READY
        if (taskModel.status == TaskStatus.COMPLETE) {
            status = TodayCardStatus.COMPLETE
        } else if (taskModel.status == TaskStatus.AVAILABLE) {
            status = TodayCardStatus.READY
        }
    }
}
