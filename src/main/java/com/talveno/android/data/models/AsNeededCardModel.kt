/*
 * Sets its status once, when it is built, through the inherited calculateStatus().
 */
package com.talveno.android.data.models

class AsNeededCardModel(taskModel: TaskModel) : TodayCardModel(taskModel) {
    init {
        calculateStatus()
    }
}
