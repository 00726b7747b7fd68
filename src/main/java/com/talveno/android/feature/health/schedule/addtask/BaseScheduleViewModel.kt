/*
 * Holds the repository access and schedule-building helpers that the add-task view models share.
 * getScheduleById wraps one repository fetch in LiveData. buildBaseSchedules turns a time, an
 * optional start date, an optional weekday list and an interval into unsaved ScheduleModel objects
 * with an empty scheduleId and no updateDate.
 */
package com.talveno.android.feature.health.schedule.addtask

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.DayOfWeek
import com.talveno.android.data.models.IntervalUnit
import com.talveno.android.data.models.ScheduleModel
import com.talveno.android.data.repositories.ScheduleRepository
import com.talveno.android.utils.onlyDate
import java.util.Calendar
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime

abstract class BaseScheduleViewModel(
    private val scheduleRepository: ScheduleRepository
) : ViewModel() {
    /**
     * The repository call runs in the liveData coroutine once the LiveData gets an active
     * observer, and its single ApiResponse is emitted as is, whether it succeeded or failed.
     */
    fun getScheduleById(scheduleId: String): LiveData<ApiResponse<ScheduleModel>> =
        liveData { emit(scheduleRepository.getScheduleById(scheduleId)) }

    fun buildBaseSchedules(
        time: LocalTime, startDate: String?, specificDays: List<DayOfWeek>?,
        intervalType: IntervalUnit, intervalValue: Int, name: String? = null
    ): List<ScheduleModel> {
        // Today's date joined with the requested time, used only to choose today or tomorrow for a
        // one-off schedule with no startDate. Example: for time 09:00, checked at 09:10 it is
        // after 08:55, so it starts today; checked at 09:20 it is not after 09:05, so it starts
        // tomorrow.
        val localDateTime = LocalDateTime.of(LocalDate.now(), time)
        // A null specificDays gives exactly one schedule, and a non-null list gives one schedule
        // per entry, so an empty list gives an empty result. The weekday branch ignores startDate.
        return if (specificDays == null) listOf(
            ScheduleModel(
                scheduleId = "",
                name = name,
                // Without a start date, start today unless the time passed more than 15 minutes ago
                startDate = startDate ?: if (localDateTime.isAfter(LocalDateTime.now().minusMinutes(15)))
                    LocalDate.now().toString() else LocalDate.now().plusDays(1).toString(),
                startTime = time.toString(),
                intervalUnit = intervalType,
                intervalValue = intervalValue,
                updateDate = null
            )
        ) else specificDays.map {
            // Move to the next occurrence of the given weekday, today included
            val now = Calendar.getInstance()
            // calendarDayOfWeek is compared against Calendar.DAY_OF_WEEK, which runs 1 (Sunday) to
            // 7 (Saturday). Example: today 5 and target 3 gives 3 - 5 + 7 = 5 days ahead, and a
            // target equal to today gives 0.
            val currentDay = now.get(Calendar.DAY_OF_WEEK)
            when {
                currentDay <= it.calendarDayOfWeek -> now.add(
                    Calendar.DATE, it.calendarDayOfWeek - currentDay
                )
                else -> now.add(
                    Calendar.DATE, (it.calendarDayOfWeek - currentDay) + 7
                )
            }
            // Unlike the single-schedule branch, a weekday matching today starts today even if the
            // time has already passed.
            ScheduleModel(
                scheduleId = "",
                name = name,
                startDate = now.time.onlyDate(),
                startTime = time.toString(),
                intervalUnit = intervalType,
                intervalValue = intervalValue,
                updateDate = null
            )
        }
    }
}
