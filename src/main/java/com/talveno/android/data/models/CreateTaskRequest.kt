package com.talveno.android.data.models

/**
 * Body of POST users/me/tasks: a task performed now (date and time are the device's local ones).
 */
data class CreateTaskRequest(
    val taskType: TaskType,
    val performNow: Boolean,
    val timeOfDay: String,
    val date: String,
    val taskActions: List<TaskActionModel>
)
