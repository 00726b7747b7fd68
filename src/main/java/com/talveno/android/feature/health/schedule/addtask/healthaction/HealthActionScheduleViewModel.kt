/*
 * Turns a health action's name and timing into schedule records, sends them to the schedule
 * repository and exposes the result as LiveData. Creating calls the inherited buildBaseSchedules
 * once per chosen time and submits every schedule in one addSchedules call. Editing sends a
 * partial ScheduleModel carrying a single MODIFY operation. Both run on Dispatchers.Default once
 * observed and emit one response.
 */
package com.talveno.android.feature.health.schedule.addtask.healthaction

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.DayOfWeek
import com.talveno.android.data.models.HealthAction
import com.talveno.android.data.models.IntervalUnit
import com.talveno.android.data.models.MappableOperation
import com.talveno.android.data.models.OperationType
import com.talveno.android.data.models.ScheduleModel
import com.talveno.android.data.repositories.ScheduleRepository
import com.talveno.android.feature.health.schedule.addtask.BaseScheduleViewModel
import com.talveno.android.utils.onlyDate
import kotlinx.coroutines.Dispatchers
import org.threeten.bp.LocalTime
import java.util.Date
import javax.inject.Inject

class HealthActionScheduleViewModel @Inject constructor(internal val scheduleRepository: ScheduleRepository) : BaseScheduleViewModel(scheduleRepository) {
    fun scheduleHealthAction(actionName: String, intervalType: IntervalUnit, intervalValue: Int, specificDays: List<DayOfWeek>?, times: List<LocalTime>, startDate: String?): LiveData<ApiResponse<List<ScheduleModel>>> = liveData(Dispatchers.Default) {
        val schedules = mutableListOf<ScheduleModel>()
        // Two times give two batches merged into one list, and an empty times list submits an
        // empty list.
        for (time in times) {
            // One HealthAction per time, shared by every schedule in that time's batch.
            val action = HealthAction(actionName)
            val scheduleList = buildBaseSchedules(time = time, startDate = startDate, specificDays = specificDays, intervalType = intervalType, intervalValue = intervalValue)
            scheduleList.forEach {
                it.healthActions = listOf(action)
            }

            schedules.addAll(scheduleList)
        }
        emit(scheduleRepository.addSchedules(schedules))
    }

    fun editHealthAction(scheduleId: String, healthActionId: String?, actionName: String, time: LocalTime): LiveData<ApiResponse<ScheduleModel>> = liveData(Dispatchers.Default) {
        val healthAction = HealthAction(actionName)
        val healthActions = listOf(MappableOperation(OperationType.MODIFY, healthActionId, healthAction))
        // startTime is the LocalTime text, so 08:30 becomes "08:30"; the null fields are left out
        // of the change.
        emit(scheduleRepository.updateSchedule(ScheduleModel(scheduleId = scheduleId, name = null, startDate = null, startTime = time.toString(), intervalUnit = null, intervalValue = null, updateDate = Date().onlyDate(), updateOperations = healthActions)))
    }
}
