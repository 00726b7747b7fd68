/*
 * A heart card whose status maps one-to-one from the task status at construction.
 */
package com.talveno.android.data.models

class TodayHeartCardModel(taskModel: TaskModel) : TodayCardModel(taskModel) {

    init {
        calculateStatus()
    }
}
