/*
 * Builds step-goal activity schedules and edit requests and sends them through ScheduleRepository.
 * Each call returns a new LiveData that emits the repository's single response. scheduleActivity
 * creates one daily schedule starting today with a single ActivityAction. editActivity sends a
 * schedule whose only change is a MODIFY operation on an existing action.
 */
package com.talveno.android.feature.health.schedule.addtask.activity

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.talveno.android.data.models.ActivityAction
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.IntervalUnit
import com.talveno.android.data.models.MappableOperation
import com.talveno.android.data.models.OperationType
import com.talveno.android.data.models.ScheduleModel
import com.talveno.android.data.repositories.ScheduleRepository
import com.talveno.android.feature.health.schedule.addtask.BaseScheduleViewModel
import com.talveno.android.utils.onlyDate
import java.util.Date
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers

class ActivityScheduleViewModel @Inject constructor(private val scheduleRepository: ScheduleRepository) :
    BaseScheduleViewModel(scheduleRepository) {

    /**
     * Work runs on Dispatchers.Default and starts only when the returned LiveData is observed, so
     * nothing is sent until then.
     */
    fun scheduleActivity(stepCount: Int, clinicalMeasurementId: String?): LiveData<ApiResponse<List<ScheduleModel>>> =
        liveData(Dispatchers.Default) {
            val activity = ActivityAction(
                repetitionCountGoal = stepCount,
                clinicalMeasurementId = clinicalMeasurementId
            )
            // startTime is null and the interval is 1 DAYS, so the goal repeats daily from today
            // with no set time; buildBaseSchedules is not used here.
            val schedule = listOf(
                ScheduleModel(
                    scheduleId = "",
                    name = null,
                    startDate = Date().onlyDate(),
                    startTime = null,
                    intervalUnit = IntervalUnit.DAYS,
                    intervalValue = 1,
                    updateDate = null,
                    activityActions = listOf(activity)
                )
            )
            emit(scheduleRepository.addSchedules(schedule))
        }

    fun editActivity(
        scheduleId: String,
        activityActionId: String?,
        newStepCount: Int
    ): LiveData<ApiResponse<ScheduleModel>> = liveData(Dispatchers.Default) {
        val activity =
            ActivityAction(repetitionCountGoal = newStepCount, clinicalMeasurementId = null)
        // activityActionId is passed through even when null, which happens when the loaded
        // schedule had no action.
        val operations =
            listOf(MappableOperation(OperationType.MODIFY, activityActionId, activity))

        // Only the id, the date from onlyDate and the operation list are set; every other
        // positional argument is null.
        val schedule = ScheduleModel(
            scheduleId, null, null, null, null, null, null,
            Date().onlyDate(),
            updateOperations = operations
        )
        emit(scheduleRepository.updateSchedule(schedule))
    }
}
