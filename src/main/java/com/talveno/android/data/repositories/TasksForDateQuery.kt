/*
 * Reads the tasks stored locally for one date through the repository's task DAO and wraps them in
 * a successful ApiResponse.
 */
package com.talveno.android.data.repositories

import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.TaskModel
import timber.log.Timber

/**
 * Query local Tasks for a single date
 */
internal class TasksForDateQuery(
    private val forDate: String,
    private val repository: TaskRepository
) {
    suspend fun load(): ApiResponse<List<TaskModel>> {
        Timber.d("Getting local tasks for date: $forDate")
        val results = repository.taskDao.getTaskForDate(forDate)
        // There is no error branch, so an empty list still comes back as a success.
        return ApiResponse.successResponse(results)
    }
}
