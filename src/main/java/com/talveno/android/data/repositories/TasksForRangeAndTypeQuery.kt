/*
 * Reads locally stored tasks between two dates, filtered to the given task types, through the
 * repository's task DAO, and returns them as a successful ApiResponse.
 */
package com.talveno.android.data.repositories

import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.TaskModel
import com.talveno.android.data.models.TaskType
import timber.log.Timber

/**
 * Query local Tasks for a range of dates and the given types
 */
internal class TasksForRangeAndTypeQuery(
    private val fromDate: String,
    private val toDate: String,
    private val types: List<TaskType>,
    private val repository: TaskRepository
) {
    suspend fun load(): ApiResponse<List<TaskModel>> {
        Timber.d("Getting local tasks for range: $fromDate to $toDate and types: $types")
        // Dates and types reach the DAO unchanged, so their format and whether bounds are
        // inclusive depend on the DAO query.
        val results = repository.taskDao.getTaskForRangeAndType(fromDate, toDate, types)
        return ApiResponse.successResponse(results)
    }
}
