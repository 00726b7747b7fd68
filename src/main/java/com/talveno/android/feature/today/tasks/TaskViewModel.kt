/*
 * Wraps TaskRepository calls in LiveData builders, and each builder emits one ApiResponse once it
 * is observed. completeTask turns a list of action ids into MODIFY operations that share the same
 * completion details and sends them with the task id. The other methods load tasks for a window
 * starting today, for one date, or for a date range, filtered by TaskType.
 */
package com.talveno.android.feature.today.tasks

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.MappableOperation
import com.talveno.android.data.models.OperationType
import com.talveno.android.data.models.ReportType
import com.talveno.android.data.models.TaskActionModel
import com.talveno.android.data.models.TaskModel
import com.talveno.android.data.models.TaskToken
import com.talveno.android.data.models.TaskType
import com.talveno.android.data.repositories.TaskRepository
import kotlinx.coroutines.Dispatchers
import org.threeten.bp.LocalDate
import java.util.TimeZone
import javax.inject.Inject

class TaskViewModel @Inject constructor(
    private val taskRepository: TaskRepository
) : ViewModel() {

    /**
     * Runs on Dispatchers.Default, so building the operations and calling the repository happen
     * off the main thread.
     */
    fun completeTask(
        taskId: String?,
        taskActionIds: List<String>?,
        photoId: String? = null,
        answerSetId: String? = null,
        complete: Boolean? = null,
        reportType: ReportType,
        online: Boolean = true,
        forceCompletion: Boolean,
        clinicalResultId: String? = null,
        groupMembershipDetailSupplementId: String? = null
    ): LiveData<ApiResponse<TaskModel>> = liveData(Dispatchers.Default) {

        // Each action id gets its own TaskToken built from the same arguments. For example, ids a
        // and b produce two identical tokens. A null id list becomes an empty list, and the
        // repository is still called.
        val taskActionModels: List<MappableOperation<TaskActionModel>> =
            taskActionIds?.map { actionId ->
                val taskToken = TaskToken(
                    photoId,
                    answerSetId,
                    complete,
                    online,
                    reportType,
                    completedAtTimeZone = TimeZone.getDefault().id,
                    clinicalResultId = clinicalResultId,
                    groupMembershipDetailSupplementId = groupMembershipDetailSupplementId
                )
                val taskActionModel = TaskActionModel(
                    null,
                    null,
                    taskToken,
                    null
                )
                // The action id identifies which action the MODIFY operation targets.
                MappableOperation(OperationType.MODIFY, actionId, taskActionModel)
            } ?: emptyList()

        emit(
            taskRepository.completeTask(
                taskId,
                taskActionModels,
                forceCompletion
            )
        )
    }

    /**
     * The range runs from today to 14 days later, as ISO yyyy-MM-dd strings from
     * LocalDate.toString. shouldFlushCache asks the repository to drop its cache.
     */
    fun refreshAllTasks(): LiveData<ApiResponse<List<TaskModel>>> = liveData {
        emit(
            taskRepository.getTasks(
                forDate = null,
                fromDate = LocalDate.now().toString(),
                toDate = LocalDate.now().plusDays(14).toString(),
                shouldFlushCache = true
            )
        )
    }

    /**
     * Reads tasks of the given types for a single date through the repository's local lookup.
     */
    fun getLocalTasks(forDate: String, types: List<TaskType>): LiveData<ApiResponse<List<TaskModel>>> = liveData {
        emit(taskRepository.getLocalTasksForDateAndType(forDate, types))
    }

    /**
     * Overload that reads tasks of the given types between fromDate and toDate.
     */
    fun getLocalTasks(fromDate: String, toDate: String, types: List<TaskType>): LiveData<ApiResponse<List<TaskModel>>> = liveData {
        emit(taskRepository.getTasksForRangeAndType(fromDate, toDate, types))
    }
}
