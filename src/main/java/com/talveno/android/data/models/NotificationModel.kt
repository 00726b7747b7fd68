/*
 * Mutable record of one notification with its task; isReminder stays null unless given.
 */
package com.talveno.android.data.models

data class NotificationModel(
    var notificationId: Int,
    var title:String,
    var body:String,
    var time:Long,
    var taskModel: TaskModel,
    var isSnooze:Boolean,
    var isReminder: Boolean? = null
)
