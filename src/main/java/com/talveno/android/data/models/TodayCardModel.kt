/*
 * Wraps a TaskModel for a Today card, reading the task on each access to supply the message,
 * time-based title, button text, action URL, tutorial flag, order and icon. Status is a lateinit
 * field that subclasses must fill, through calculateStatus or by direct assignment, before
 * anything reads it.
 */
package com.talveno.android.data.models

import com.talveno.android.data.SystemResourceProvider
import com.talveno.android.utils.toAMPMFormat
import org.threeten.bp.LocalTime

open class TodayCardModel(val taskModel: TaskModel) {

    /**
     * Reading this before a subclass sets it throws UninitializedPropertyAccessException, because
     * this constructor never sets it.
     */
    lateinit var status: TodayCardStatus

    var timeWindow: Int = 0

    protected fun calculateStatus() {
        status = when (taskModel.status) {
            TaskStatus.UNAVAILABLE -> TodayCardStatus.NOT_READY
            TaskStatus.AVAILABLE -> TodayCardStatus.READY
            TaskStatus.COMPLETE -> TodayCardStatus.COMPLETE
            TaskStatus.INCOMPLETE -> TodayCardStatus.MISSED
        }
    }

    open fun getMessage(resourceProvider: SystemResourceProvider): CharSequence? {
        return taskModel.actions.firstOrNull()?.description
    }

    open val title: String?
        get() {
        return taskModel.localStartTime?.toAMPMFormat()
    }

    open val buttonText: String?
        get() {
        return taskModel.buttonText
    }

    /**
     * Checks taskActions, the list taskUrl reads, not the actions list getMessage uses.
     */
    fun hasActions(): Boolean {
        return taskModel.taskActions.size > 0
    }

    val taskUrl: String?
        get() = taskModel.taskActions.firstOrNull()?.action?.url

    val isTutorialStep: Boolean
        get() {
        return taskModel.tutorial ?: false
    }

    val order: Int?
        get() {
        return taskModel.order
    }

    /**
     * A COMPLETE task takes the icon of its "complete" content entry, and any other status takes
     * the "available" one. A missing entry or icon falls back to the task's iconUrl.
     */
    val cardIcon: String?
        get() {
        val icon = when (taskModel.status) {
            TaskStatus.COMPLETE ->
                taskModel.content?.get("complete")?.iconUrl
            else ->
                taskModel.content?.get("available")?.iconUrl
        }

        return icon ?: taskModel.iconUrl
    }
}
