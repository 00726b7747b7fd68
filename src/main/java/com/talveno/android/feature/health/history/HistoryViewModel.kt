/*
 * Loads daily task statuses through TaskRepository and keeps them in a map keyed by date string,
 * which grows with each successful fetch. getTaskHistory answers from this map when both ends of
 * the range are already cached; otherwise it fetches, merges and emits a copy. getDayStatus reads
 * single days from the same map. Every map access is synchronized because the LiveData blocks run
 * on background threads while other callers may read from another thread.
 */
package com.talveno.android.feature.health.history

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData

import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.TaskStatus
import com.talveno.android.data.models.TaskType
import com.talveno.android.data.repositories.TaskRepository

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers

import org.threeten.bp.LocalDate

class HistoryViewModel @Inject constructor(
    private val taskRepository: TaskRepository
) : ViewModel() {

    // Cached task status per day, keyed by date string
    private val dayStatusMap: MutableMap<String, TaskStatus> = mutableMapOf()

    /**
     * Each call builds a new LiveData whose block runs on Dispatchers.Default once it becomes
     * active.
     */
    fun getTaskHistory(fromDate: String, toDate: String): LiveData<ApiResponse<Map<String, TaskStatus>>?> = liveData(context = Dispatchers.Default) {
        // Only the two end dates are checked. On a hit, the whole map is emitted, including days
        // outside the requested range.
        if (synchronized(dayStatusMap) { dayStatusMap.containsKey(fromDate) && dayStatusMap.containsKey(toDate) }) {
            val response = ApiResponse.successResponse<Map<String, TaskStatus>>(synchronized(dayStatusMap) { dayStatusMap.toMap() })
            emit(response)
        } else {
            val response = taskRepository.getTasks(null, fromDate, toDate, listOf(
                TaskType.DAILY))
            if (response.isSuccess) {
                val data = response.data
                // Merging and copying under one lock gives the emitted map a consistent view. A
                // success with null data emits the map unchanged.
                val snapshot = synchronized(dayStatusMap) {
                    data?.forEach {
                        dayStatusMap[it.date] = it.status
                    }
                    dayStatusMap.toMap()
                }
                emit(ApiResponse.successResponse<Map<String, TaskStatus>>(snapshot))
            } else {
                emit(ApiResponse(null, response.message, response.responseStatus))
            }
        }
    }

    /**
     * Keys are looked up with LocalDate.toString, the ISO yyyy-MM-dd form, so dates stored from
     * the repository must use that form to be found.
     */
    fun getDayStatus(forDate: LocalDate): TaskStatus? {
        return synchronized(dayStatusMap) { dayStatusMap[forDate.toString()] }
    }
}
