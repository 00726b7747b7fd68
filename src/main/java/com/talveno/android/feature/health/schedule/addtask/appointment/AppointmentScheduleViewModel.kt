/*
 * Turns a chosen service type, recurrence code, start date and times into ScheduleModel objects
 * and hands them to ScheduleRepository, exposing the repository's ApiResponse through LiveData.
 * The create methods build one schedule per chosen time and send them together through
 * addSchedules. The edit methods send a single schedule carrying a MODIFY operation aimed at an
 * existing action through updateSchedule. All four methods turn the recurrence code into an
 * interval unit and count with the same private mapping. Each call runs inside a liveData block on
 * Dispatchers.Default, so the repository call only starts once the returned LiveData gets an
 * active observer.
 */
package com.talveno.android.feature.health.schedule.addtask.appointment

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.AppointmentAction
import com.talveno.android.data.models.BookingAction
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
import org.threeten.bp.LocalTime

/**
 * Passes the repository to the base class and also keeps its own reference, which it uses for the
 * add and update calls below.
 */
class AppointmentScheduleViewModel @Inject constructor(
    private val scheduleRepository: ScheduleRepository
) : BaseScheduleViewModel(scheduleRepository) {

    fun scheduleAppointment(
        serviceTypeId: String,
        recurrenceCode: String,
        times: List<LocalTime>,
        beginDate: String,
        reminderTimeOffset: Int? = null,
    ): LiveData<ApiResponse<List<ScheduleModel>>> {
        return liveData(context = Dispatchers.Default) {
            // Each time becomes its own schedule, and all of them share the date, recurrence and
            // reminder offset. For example, [08:00, 20:00] yields two schedules. An empty list
            // still reaches addSchedules, as an empty batch.
            val schedules = times.map { time ->
                val appointmentAction = AppointmentAction(serviceTypeId)
                // The recurrence code is the same on every pass, so every schedule gets the same
                // unit and repeat pair.
                val (unit, repeat) = mapRecurrenceCodeToIntervalUnit(recurrenceCode)
                // The first argument is the schedule id slot that the edit methods fill with
                // scheduleId; new schedules leave it empty. LocalTime.toString drops zero seconds,
                // so 08:00 is sent as "08:00".
                ScheduleModel(
                    "",
                    null,
                    startDate = beginDate,
                    startTime = time.toString(),
                    intervalUnit = unit,
                    intervalValue = repeat,
                    reminderOffset = reminderTimeOffset,
                    updateDate = null,
                    appointmentActions = listOf(appointmentAction)
                )
            }
            // Only one value is emitted, and it is whatever addSchedules returns for the whole
            // batch.
            emit(scheduleRepository.addSchedules(schedules))
        }
    }

    fun scheduleBooking(
        serviceTypeId: String,
        recurrenceCode: String,
        times: List<LocalTime>,
        beginDate: String,
        reminderTimeOffset: Int? = null
    ): LiveData<ApiResponse<List<ScheduleModel>>> {
        return liveData(context = Dispatchers.Default) {
            val schedules = times.map { time ->
                val bookingAction = BookingAction(serviceTypeId)
                val (unit, repeat) = mapRecurrenceCodeToIntervalUnit(recurrenceCode)
                // Identical to the appointment path, except that the action goes into
                // bookingActions instead of appointmentActions.
                ScheduleModel(
                    "",
                    null,
                    startDate = beginDate,
                    startTime = time.toString(),
                    intervalUnit = unit,
                    intervalValue = repeat,
                    reminderOffset = reminderTimeOffset,
                    updateDate = null,
                    bookingActions = listOf(bookingAction)
                )
            }
            emit(scheduleRepository.addSchedules(schedules))
        }
    }

    fun editAppointment(
        scheduleId: String,
        appointmentActionId: String?,
        recurrenceCode: String,
        newServiceType: String,
        newDate: String,
        newTime: LocalTime,
        newOffset: Int?
    ): LiveData<ApiResponse<ScheduleModel>> {
        return liveData(context = Dispatchers.Default) {
            // The replacement action carries only the new service type. The MODIFY operation below
            // points it at the existing action through its id, which may be null and is passed on
            // unchanged.
            val action = AppointmentAction(newServiceType)
            val (unit, repeat) = mapRecurrenceCodeToIntervalUnit(recurrenceCode)
            // Unlike creation, which sends a null updateDate, an edit stamps updateDate with
            // onlyDate applied to the current Date.
            emit(scheduleRepository.updateSchedule(ScheduleModel(
                scheduleId,
                null,
                startDate = newDate,
                startTime = newTime.toString(),
                intervalUnit = unit,
                intervalValue = repeat,
                updateOperations = listOf(MappableOperation(
                    op = OperationType.MODIFY,
                    path = appointmentActionId,
                    value = action,
                )),
                reminderOffset = newOffset,
                updateDate = onlyDate(Date())
            )))
        }
    }

    fun editBooking(
        scheduleId: String,
        bookingActionId: String?,
        recurrenceCode: String,
        newServiceType: String,
        newDate: String,
        newTime: LocalTime,
        newOffset: Int?
    ): LiveData<ApiResponse<ScheduleModel>> {
        return liveData(context = Dispatchers.Default) {
            // Mirrors editAppointment, but puts a BookingAction in the MODIFY operation and uses
            // the booking action id as the path.
            val action = BookingAction(newServiceType)
            val (unit, repeat) = mapRecurrenceCodeToIntervalUnit(recurrenceCode)
            emit(scheduleRepository.updateSchedule(ScheduleModel(
                scheduleId,
                null,
                startDate = newDate,
                startTime = newTime.toString(),
                intervalUnit = unit,
                intervalValue = repeat,
                updateOperations = listOf(MappableOperation(
                    op = OperationType.MODIFY,
                    path = bookingActionId,
                    value = action,
                )),
                reminderOffset = newOffset,
                updateDate = onlyDate(Date())
            )))
        }
    }

    // Unknown recurrence codes fall back to a one-off schedule.
    private fun mapRecurrenceCodeToIntervalUnit(recurrenceCode: String): Pair<IntervalUnit, Int> {
        val repeat: Int
        val unit: IntervalUnit
        // Day-count codes become calendar units rather than exact day counts. "DAY_28" gives 1
        // month, "DAY_90" gives 3 months and "DAY_14" gives 2 weeks. As a result, "DAY_28"
        // starting on 31 January does not recur exactly 28 days later. "ONCE" and the fallback
        // both produce the same ONCE and 1 pair.
        when (recurrenceCode) {
            "DAY_90" -> {
                unit = IntervalUnit.MONTHS
                repeat = 3
            }
            "DAY_60" -> {
                unit = IntervalUnit.MONTHS
                repeat = 2
            }
            "DAY_28" -> {
                unit = IntervalUnit.MONTHS
                repeat = 1
            }
            "DAY_180" -> {
                unit = IntervalUnit.MONTHS
                repeat = 6
            }
            "YEAR_1" -> {
                unit = IntervalUnit.YEARS
                repeat = 1
            }
            "DAY_14" -> {
                unit = IntervalUnit.WEEKS
                repeat = 2
            }
            "DAY_7" -> {
                unit = IntervalUnit.WEEKS
                repeat = 1
            }
            "ONCE" -> {
                unit = IntervalUnit.ONCE
                repeat = 1
            }
            else -> {
                unit = IntervalUnit.ONCE
                repeat = 1
            }
        }
        // Callers destructure this as (unit, repeat), so the order of the pair matters.
        return Pair(unit, repeat)
    }
}
