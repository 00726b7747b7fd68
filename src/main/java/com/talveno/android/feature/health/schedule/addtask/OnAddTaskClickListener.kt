/*
 * Single-method callback interface through which a TaskType is handed to its implementer.
 */
package com.talveno.android.feature.health.schedule.addtask

import com.talveno.android.data.models.TaskType

interface OnAddTaskClickListener {
    fun onAddTaskClick(task: TaskType)
}
