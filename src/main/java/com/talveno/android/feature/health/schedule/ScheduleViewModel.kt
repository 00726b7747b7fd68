/*
 * Serves schedule data to the health schedule screens as LiveData of ApiResponse wrappers. One
 * path loads the user's saved schedules from ScheduleRepository, and another loads a week of tasks
 * from TaskRepository. Each repository result is converted to UserSchedule rows on the Default
 * dispatcher. Both lists are cached in nullable LiveData fields that are built on first request
 * and replaced only when a refresh is asked for. Adapter mode and edit mode are kept as simple
 * MutableLiveData flags, and deletion returns its own one-shot LiveData.
 */
package com.talveno.android.feature.health.schedule

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.ScheduleModel
import com.talveno.android.data.models.TaskModel
import com.talveno.android.data.models.TaskType
import com.talveno.android.data.models.UserSchedule
import com.talveno.android.data.repositories.ScheduleRepository
import com.talveno.android.data.repositories.TaskRepository
import com.talveno.android.feature.health.schedule.addtask.BaseScheduleViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.threeten.bp.LocalDate

class ScheduleViewModel @Inject constructor(
    private val scheduleRepository: ScheduleRepository,
    private val taskRepository: TaskRepository
) : BaseScheduleViewModel(scheduleRepository) {


    private var liveAddSchedules: LiveData<ApiResponse<List<ScheduleModel>>>? = null
    /**
     * Null until the first getSchedule call. A refresh assigns a new instance, so observers of the
     * old one must re-observe to see new data.
     */
    private var liveDataSchedule: LiveData<ApiResponse<List<UserSchedule>>>? = null
    /**
     * Cached like liveDataSchedule; it also keeps the date range it was built with until
     * refreshed.
     */
    private var liveScheduleByDay: LiveData<ApiResponse<List<UserSchedule>>>? = null

    private var liveEditMode: MutableLiveData<Boolean> = MutableLiveData(false)
    /**
     * Starts at 0; the meaning of each mode value is left to the observer.
     */
    private var liveAdapterMode: MutableLiveData<Int> = MutableLiveData(0)

    /**
     * The liveData builder fetches only once the returned instance has an active observer, and it
     * emits exactly one mapped response.
     */
    fun getSchedule(shouldUpdate: Boolean = false): LiveData<ApiResponse<List<UserSchedule>>> {
        if (liveDataSchedule == null || shouldUpdate) {
            liveDataSchedule = liveData {
                val response = scheduleRepository.getUserSchedule()
                val data = mapToUserSchedule(response)
                emit(
                    data
                )
            }
        }
        return liveDataSchedule!!
    }

    private suspend fun mapToUserSchedule(scheduleList: ApiResponse<List<ScheduleModel>>): ApiResponse<List<UserSchedule>> =
        withContext(Dispatchers.Default) {
            // A failed response yields a null list but keeps its message and status. A success
            // with null data also stays null.
            val mappedList = if (scheduleList.isSuccess) {
                scheduleList.data?.map { model ->
                    UserSchedule(
                        model.scheduleId,
                        model.userTitle,
                        model.userSubTitle,
                        model.localStartTime,
                        model.localStartDate,
                        model.icon,
                        model.type,
                        model.canBeEdited,
                        model.intervalUnit,
                    )
                }
            } else null
            ApiResponse(mappedList, scheduleList.message, scheduleList.responseStatus)
        }

    fun getScheduleByDay(shouldUpdate: Boolean = false): LiveData<ApiResponse<List<UserSchedule>>> {
        if (liveScheduleByDay == null || shouldUpdate) {
            // The dates are fixed when the LiveData is created, not when it emits. An instance
            // built on a Monday keeps asking for Monday through Sunday.
            val now = LocalDate.now()
            val startDate = now
            // Covers today and the following six days
            val endDate = startDate.plusDays(6L)
            liveScheduleByDay = liveData {
                // toString gives ISO dates such as 2024-03-04 for the repository query.
                val response = taskRepository.getTasksForRangeAndType(
                    startDate.toString(),
                    endDate.toString(),
                    listOf(
                        TaskType.MEDICATION,
                        TaskType.HEALTH,
                        TaskType.PHYSIO,
                        TaskType.MEASUREMENT,
                        TaskType.BOOKING
                    )
                )
                val data = mapTaskToUserSchedule(response)
                emit(
                    data
                )
            }
        }
        return liveScheduleByDay!!
    }

    private suspend fun mapTaskToUserSchedule(taskList: ApiResponse<List<TaskModel>>): ApiResponse<List<UserSchedule>> =
        withContext(Dispatchers.Default) {
            // Each task becomes a list of rows, and flatten merges them, so the row count can
            // differ from the task count.
            val mappedList = if (taskList.isSuccess) {
                taskList.data?.map { model ->
                    if (model.type == TaskType.PHYSIO) {
                        listOf(UserSchedule(
                            scheduleId = "",
                            title = model.detailTitle,
                            subTitle = null,
                            startTime = model.localStartTime,
                            forDate = model.localDate,
                            iconUrl = model.iconUrl,
                            type = model.type,
                            canBeEdited = false,
                            intervalUnit = null,
                        ))
                    } else {
                        // Every other type gives one row per action, sharing the task's time and
                        // date. A medication task with three actions yields three rows, and one
                        // with no actions yields none.
                        model.actions.map {
                            UserSchedule(
                                scheduleId = it.scheduleId ?: "",
                                title = it.userTitle,
                                subTitle = it.userSubTitle,
                                startTime = model.localStartTime,
                                forDate = model.localDate,
                                iconUrl = it.iconUrl,
                                type = model.type,
                                canBeEdited = false,
                                intervalUnit = null
                            )
                        }
                    }

                }?.flatten()
            } else null
            ApiResponse(mappedList, taskList.message, taskList.responseStatus)
        }

    fun setEditMode(isEditing: Boolean) {
        // LiveData.value must be set on the main thread.
        liveEditMode.value = isEditing
    }

    fun getAdapterMode(): LiveData<Int> = liveAdapterMode

    fun setAdapterMode(mode: Int) {
        liveAdapterMode.value = mode
    }

    fun refreshSchedule() {
        // Builds the schedule only if none exists and never forces a reload. For a fresh fetch,
        // call getSchedule(true).
        if (liveDataSchedule == null) {
            liveDataSchedule = getSchedule()
        }
    }

    /**
     * Each call makes a new LiveData, and the delete runs only after it is observed.
     */
    fun deleteSchedule(scheduleId: String): LiveData<ApiResponse<String>> = liveData {
        val response = scheduleRepository.deleteSchedule(scheduleId)
        emit(response)
    }

}
