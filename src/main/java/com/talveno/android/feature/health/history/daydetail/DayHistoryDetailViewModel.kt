/*
 * Loads the tasks for one day from the repository and turns them into history rows for the
 * day-detail screen. getTasksHistoryForDate starts a liveData block that fetches the tasks.
 * mapTaskToHistoryDetail then converts them on the Default dispatcher, using getTaskStatus and
 * getTaskIconId for each task. A failed response is passed on with its message and status but with
 * no data.
 */
package com.talveno.android.feature.health.history.daydetail

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.DayHistoryTaskDetailsModel
import com.talveno.android.data.models.DayHistoryTaskStatus
import com.talveno.android.data.models.TaskModel
import com.talveno.android.data.models.TaskStatus
import com.talveno.android.data.models.TaskType
import com.talveno.android.data.repositories.TaskRepository
import com.talveno.android.utils.toStringFormat
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.threeten.bp.LocalDate

class DayHistoryDetailViewModel @Inject constructor(private val taskRepository: TaskRepository) :
    ViewModel() {
    /**
     * Each call builds a new LiveData that fetches once when it becomes active, passing forDate to
     * the repository unchanged.
     */
    fun getTasksHistoryForDate(forDate: String): LiveData<ApiResponse<List<DayHistoryTaskDetailsModel>>> =
        liveData { emit(mapTaskToHistoryDetail(taskRepository.getTasks(forDate))) }

    private suspend fun mapTaskToHistoryDetail(apiResponse: ApiResponse<List<TaskModel>>): ApiResponse<List<DayHistoryTaskDetailsModel>> =
        withContext(Dispatchers.Default) {
            if (apiResponse.isSuccess)
                // A successful response with null data stays null here rather than becoming an
                // empty list, because of the safe-call map.
                ApiResponse.successResponse(apiResponse.data?.map {
                    DayHistoryTaskDetailsModel(
                        it.taskId,
                        it.time
                            ?: TalveNoApplication.instance.getString(R.string.other_tasks),// Tasks without a time are listed under "other tasks"
                        it.detailTitle,
                        it.detailSubTitle,
                        getTaskStatus(it),
                        it.type,
                        it.token?.completedAt?.toStringFormat("hh:mm a"),
                        it.asNeeded,
                        it.getTaskIconId(),
                        it.availableIconUrl,
                        it.order
                    )
                })
            else
                ApiResponse(null, apiResponse.message, apiResponse.responseStatus)
        }


    /**
     * A MISC task whose first action carries a survey shows the survey icon, and every other task
     * shows its own type's icon.
     */
    private fun TaskModel.getTaskIconId() = if (type == TaskType.MISC && actions.firstOrNull()?.survey != null) TaskType.SURVEY.icon else type.icon
    private fun getTaskStatus(item: TaskModel): DayHistoryTaskStatus {
        // COMPLETE maps straight across, and INCOMPLETE counts as missed.
        return when (item.status) {
            TaskStatus.COMPLETE -> {
                DayHistoryTaskStatus.COMPLETE
            }
            TaskStatus.INCOMPLETE -> {
                DayHistoryTaskStatus.MISSED
            }
            else -> {
                // Any other status depends on the task date, and an unparsable date falls back to
                // today, so that task counts as to-do.
                val itemDate = try {
                    LocalDate.parse(item.date)
                } catch (e: Exception) {
                    LocalDate.now()
                }
                // Only dates strictly before today are missed, so a task dated today or later
                // stays TO_DO.
                if (itemDate.isBefore(LocalDate.now()))
                    DayHistoryTaskStatus.MISSED
                else
                    DayHistoryTaskStatus.TO_DO
            }
        }
    }
}
