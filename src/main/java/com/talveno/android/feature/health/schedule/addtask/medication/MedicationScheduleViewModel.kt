/*
 * Builds medication schedule requests and sends them to the repository. Each call returns a
 * LiveData that runs one coroutine on the Default dispatcher and emits a single ApiResponse.
 * Adding turns each requested time into base schedules through the inherited buildBaseSchedules
 * and attaches one medication action to each schedule. Editing sends a partial schedule that
 * carries a MODIFY operation for an existing action.
 */
package com.talveno.android.feature.health.schedule.addtask.medication

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.DayOfWeek
import com.talveno.android.data.models.IntervalUnit
import com.talveno.android.data.models.MappableOperation
import com.talveno.android.data.models.MedicationAction
import com.talveno.android.data.models.OperationType
import com.talveno.android.data.models.ScheduleModel
import com.talveno.android.data.repositories.ScheduleRepository
import com.talveno.android.feature.health.schedule.addtask.BaseScheduleViewModel
import com.talveno.android.utils.onlyDate
import kotlinx.coroutines.Dispatchers
import org.threeten.bp.LocalTime
import java.util.Date
import javax.inject.Inject

/**
 * The repository is kept here and also handed to the base class, so both use the same instance.
 */
class MedicationScheduleViewModel @Inject constructor(private val scheduleRepository: ScheduleRepository) :
    BaseScheduleViewModel(scheduleRepository) {

    fun addMedicationSchedule(
        medicationId: String,
        intervalType: IntervalUnit,
        intervalValue: Int,
        startDate: String?,
        specificDays: List<DayOfWeek>?,
        times: List<LocalTime?>,
        dosageAmount: Double,
        medIconId: String
    ): LiveData<ApiResponse<List<ScheduleModel>>> {
        return liveData(Dispatchers.Default) {
            val schedulesToAdd = arrayListOf<ScheduleModel>()
            // A new MedicationAction is built for each time and shared by every schedule generated
            // for that time.
            times.forEach {
                val medicationAction = MedicationAction(
                    dosageAmount,
                    medicationId,
                    medIconId
                )
                // A null time falls back to the clock time at the moment the coroutine runs, not
                // when the method was called.
                val timeToUse = it ?: LocalTime.now()
                val generatedSchedules = buildBaseSchedules(
                    timeToUse,
                    startDate,
                    specificDays,
                    intervalType,
                    intervalValue
                )
                generatedSchedules.forEach { schedule ->
                    schedule.medicationActions = listOf(medicationAction)
                }
                schedulesToAdd.addAll(generatedSchedules)
            }
            // Schedules from all times go out in one call; an empty times list sends an empty
            // list.
            val result = scheduleRepository.addSchedules(schedulesToAdd)
            emit(result)
        }
    }

    fun editMedicationSchedule(
        scheduleId: String,
        medicationActionId: String?,
        medicationId: String,
        dosageAmount: Double,
        time: LocalTime?,
        medIconId: String,
    ): LiveData<ApiResponse<ScheduleModel>> {
        return liveData(Dispatchers.Default) {
            val medicationAction = MedicationAction(
                dosageAmount,
                medicationId,
                medIconId
            )
            val mappableAction =
                listOf(MappableOperation(OperationType.MODIFY, medicationActionId, medicationAction))
            // Only the id, the time string, a date from onlyDate applied to now, and the update
            // operation are set; every other argument passed here is null.
            val scheduleToEdit = ScheduleModel(
                scheduleId,
                null,
                null,
                time?.toString(),
                null,
                null,
                null,
                onlyDate(Date()),
                updateOperations = mappableAction,

            )
            val result = scheduleRepository.updateSchedule(scheduleToEdit)
            emit(result)

        }
    }

}
