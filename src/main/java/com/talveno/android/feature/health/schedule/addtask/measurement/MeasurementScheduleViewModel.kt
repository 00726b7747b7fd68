/*
 * Builds clinical-measurement schedules and sends them through ScheduleRepository, returning each
 * repository result as LiveData computed on the Default dispatcher. Creating schedules expands
 * every requested time into base schedules through the inherited buildBaseSchedules, then attaches
 * a measurement action to each. Editing builds a single schedule that carries a MODIFY operation
 * for an existing measurement action.
 */
package com.talveno.android.feature.health.schedule.addtask.measurement

import androidx.lifecycle.liveData
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.DayOfWeek
import com.talveno.android.data.models.IntervalUnit
import com.talveno.android.data.models.MappableOperation
import com.talveno.android.data.models.MeasurementAction
import com.talveno.android.data.models.OperationType
import com.talveno.android.data.models.ScheduleModel
import com.talveno.android.data.repositories.ScheduleRepository
import com.talveno.android.feature.health.schedule.addtask.BaseScheduleViewModel
import com.talveno.android.utils.onlyDate
import java.util.Date
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import org.threeten.bp.LocalTime

class MeasurementScheduleViewModel @Inject constructor(
    private val scheduleRepository: ScheduleRepository
) : BaseScheduleViewModel(
    scheduleRepository
) {

    /**
     * Nothing is emitted until every time has been expanded, so the repository gets one batch; for
     * example, if buildBaseSchedules returns three schedules per time, two times give six
     * schedules in one addSchedules call.
     */
    fun scheduleMeasurement(
        userClinicalMeasurementId: String,
        clinicalMeasurementId: String,
        intervalType: IntervalUnit,
        intervalValue: Int,
        specificDays: List<DayOfWeek>?,
        times: List<LocalTime>,
        beginDate: String?
    ) = liveData(Dispatchers.Default) {
        val schedules = ArrayList<ScheduleModel>()

        // A fresh action is made per time, and all schedules built for that time share that one
        // instance.
        times.forEach { time ->
            val measurementAction = MeasurementAction(
                userClinicalMeasurementId = userClinicalMeasurementId,
                clinicalMeasurementId = clinicalMeasurementId
            )

            val measurementSchedules = buildBaseSchedules(
                time,
                beginDate,
                specificDays,
                intervalType,
                intervalValue
            )

            measurementSchedules.forEach { schedule ->
                schedule.measurementActions = listOf(measurementAction)
            }

            schedules.addAll(measurementSchedules)
        }

        // Runs once after the loop, so an empty times list still calls addSchedules with an empty
        // list.
        emit(scheduleRepository.addSchedules(schedules))
    }

    fun editMeasurement(
        scheduleId: String,
        measurementActionId: String?,
        time: LocalTime,
        userClinicalMeasurementId: String
    ) = liveData(Dispatchers.Default) {
        val measurementAction = MeasurementAction(
            userClinicalMeasurementId = userClinicalMeasurementId
        )

        // The operation's path is the existing action id, which may be null, and its value holds
        // only the user measurement id.
        val measurementOperations = listOf(
            MappableOperation(
                op = OperationType.MODIFY,
                value = measurementAction,
                path = measurementActionId
            )
        )

        // Positional arguments set only the id, the time as its LocalTime string and today's date
        // trimmed by onlyDate; the other fields stay null.
        val schedule = ScheduleModel(
            scheduleId,
            null,
            null,
            time.toString(),
            null,
            null,
            null,
            onlyDate(Date()),
            updateOperations = measurementOperations
        )

        emit(scheduleRepository.updateSchedule(schedule))
    }
}
