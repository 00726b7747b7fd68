/*
 * Turns a medication, a recurrence code and a list of times of day into schedule entries, submits
 * them in one repository call and exposes the response as LiveData.
 */
package com.talveno.android.feature.health.schedule.addtask.prescription

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData

import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.IntervalUnit
import com.talveno.android.data.models.ScheduleModel
import com.talveno.android.data.models.ScriptAction
import com.talveno.android.data.repositories.ScheduleRepository
import com.talveno.android.feature.health.schedule.addtask.BaseScheduleViewModel

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers

class PrescriptionScheduleViewModel @Inject constructor(
    private val scheduleRepository: ScheduleRepository
) : BaseScheduleViewModel(scheduleRepository) {


    /**
     * Builds one ScheduleModel per entry in times, all sharing beginDate, the same recurrence and
     * a single ScriptAction for medicationId; an empty times list still sends an empty list to the
     * repository.
     */
    fun scheduleScript(
        medicationId: String,
        recurrenceCode: String,
        times: List<String>,
        beginDate: String
    ): LiveData<ApiResponse<List<ScheduleModel>>> = liveData(Dispatchers.Default) {
        val scheduleModels = times.map { scheduledTime ->
            val action = ScriptAction(medicationId)

            // Day-count codes map to calendar units, e.g. DAY_14 gives WEEKS to 2 and DAY_180
            // gives MONTHS to 6; any other code leaves both unit and count null.
            val intervalUnitAndCount: Pair<IntervalUnit?, Int?> = when (recurrenceCode) {
                "DAY_180" -> IntervalUnit.MONTHS to 6
                "YEAR_1" -> IntervalUnit.YEARS to 1
                "DAY_7" -> IntervalUnit.WEEKS to 1
                "DAY_14" -> IntervalUnit.WEEKS to 2
                "DAY_28" -> IntervalUnit.MONTHS to 1
                "DAY_60" -> IntervalUnit.MONTHS to 2
                "DAY_90" -> IntervalUnit.MONTHS to 3
                else -> null to null
            }

            ScheduleModel(
                "",
                null,
                beginDate,
                scheduledTime,
                intervalUnitAndCount.first,
                intervalUnitAndCount.second,
                updateDate = null,
                scriptActions = listOf(action)
            )
        }

        // Emits a single value, the repository response for the whole batch.
        emit(scheduleRepository.addSchedules(scheduleModels))
    }
}
