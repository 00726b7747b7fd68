/*
 * Holds state that the as-needed activity and its fragments share: a cached schedule list filtered
 * to as-needed intervals, the selected schedule event, and dose reports that create tasks. The
 * list LiveData is built once and reused until a refresh is requested.
 */
package com.talveno.android.feature.today.tasks.asneeded

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.IntervalUnit
import com.talveno.android.data.models.ScheduleModel
import com.talveno.android.data.models.TaskModel
import com.talveno.android.data.repositories.ScheduleRepository
import com.talveno.android.data.repositories.TaskRepository
import com.talveno.android.utils.SingleLiveEvent
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers

@Suppress("LocalVariableName")
class AsNeededViewModel @Inject constructor(
    private val scheduleRepository: ScheduleRepository,
    private val taskRepository: TaskRepository
) : ViewModel() {

    /**
     * Cached list stream; null until the first call to getAsNeededScheduleList.
     */
    private var liveAsNeededSchedule: LiveData<ApiResponse<List<ScheduleModel>>>? = null

    fun getAsNeededScheduleList(refreshSchedule: Boolean = false):
            LiveData<ApiResponse<List<ScheduleModel>>> {
        // A refresh replaces the cached LiveData, so observers of the old instance do not receive
        // the refreshed list.
        if (liveAsNeededSchedule == null || refreshSchedule) {
            liveAsNeededSchedule = liveData(Dispatchers.Default) {
                // Passes the inverse of refreshSchedule: false on refresh, true otherwise.
                val scheduleResponse = scheduleRepository.getUserSchedule(!refreshSchedule)
                if (scheduleResponse.isSuccess) {
                    val filteredSchedules =
                        scheduleResponse.data?.filter { it.intervalUnit == IntervalUnit.AS_NEEDED }
                    emit(ApiResponse.successResponse(filteredSchedules))
                } else {
                    // Failed responses are passed through unchanged.
                    emit(scheduleResponse)
                }
            }
        }
        return liveAsNeededSchedule!!
    }

    private var liveSelectedSchedule: SingleLiveEvent<ScheduleModel> = SingleLiveEvent()

    fun getSelectedAsNeededSchedule(): SingleLiveEvent<ScheduleModel> = liveSelectedSchedule

    fun setSelectedAsNeededSchedule(scheduleModel: ScheduleModel) =
        liveSelectedSchedule.postValue(scheduleModel)

    fun reportDosage(scheduleModel: ScheduleModel): LiveData<ApiResponse<TaskModel>> {
        // Not cached: each call makes a new LiveData that creates one task.
        return liveData {
            emit(taskRepository.createTask(scheduleModel))
        }
    }
}
