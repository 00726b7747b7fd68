/*
 * Holds one schedule entry as raw strings and nullable fields, and turns it into text for display.
 * The task type comes from taskType, or else from the first generic action's code, and it picks
 * which per-kind action list supplies the title and sub code, with the first generic action as the
 * fallback. Subtitles join a dosage or step count with a frequency phrase built from the interval
 * unit and value. Localized strings come from the application instance, and dates are formatted
 * with fixed patterns. Bad start dates, start times, step counts or frequency input give null
 * rather than throwing.
 */
package com.talveno.android.data.models

import com.talveno.android.TalveNoApplication.Companion.instance
import com.talveno.android.R
import com.talveno.android.utils.createDateFromString
import com.talveno.android.utils.toStringFormat
import java.text.DecimalFormat
import java.util.Date
import java.util.Locale
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime

data class ScheduleModel(
    val scheduleId: String,
    val name: String?,
    val startDate: String?,
    val startTime: String?,
    val intervalUnit: IntervalUnit?,
    val intervalValue: Int?,
    val actions: List<ActionModel>? = null,
    val updateDate: String?,
    var ignoreStart: Boolean? = null,
    val updateOperations: List<MappableOperation<*>>? = null,
    val reminderOffset: Int? = null,
    val taskType: TaskType? = null,
    val bookingActions: List<BookingAction>? = null,
    val appointmentActions: List<AppointmentAction>? = null,
    val detailSupplementActions: List<DetailSupplementAction>? = null,
    var freeTextActions: List<FreeTextAction>? = null,
    var healthActions: List<HealthAction>? = null,
    var scriptActions: List<ScriptAction>? = null,
    var exerciseTherapies: List<ExerciseTherapy>? = null,
    var activityActions: List<ActivityAction>? = null,
    var medicationActions: List<MedicationAction>? = null,
    var measurementActions: List<MeasurementAction>? = null
) {
    /**
     * The first entry of actions, or null when the list is null or empty. It is the fallback
     * source for the title, icon, dosage and subCode.
     */
    val action: ActionModel?
        get() = actions?.firstOrNull()

    val localStartTime: LocalTime?
        get() {
            // LocalTime.parse expects ISO text such as "08:30". A malformed value is caught and
            // gives null, just like a missing start time.
            return try {
                startTime?.let {
                    LocalTime.parse(it)
                }
            } catch (e: Exception) {
                null
            }
        }

    val localStartDate: LocalDate?
        get() {
            // Expects ISO yyyy-MM-dd text. A parse failure gives null instead of propagating.
            return try {
                startDate?.let {
                    LocalDate.parse(it)
                }
            } catch (e: Exception) {
                null
            }
        }

    // Public fields
    val type: TaskType?
        get() = this.taskType ?: this.actions?.firstOrNull()?.code

    // Should be used to display the title
    val userTitle: String?
        get() {
            // An explicit taskType wins over the first action's code; a null type falls to the
            // generic action title.
            return when (type) {
                TaskType.PHYSIO -> {
                    // The name counts only when it is not null, empty or whitespace; otherwise the
                    // localized PHYSIO title is shown.
                    if (this.name.isNullOrBlank()) instance.getString(TaskType.PHYSIO.title) else this.name
                }
                TaskType.ACTIVITY -> {
                    // ACTIVITY ignores both the name and the actions and always shows the fixed
                    // title.
                    instance.getString(TaskType.ACTIVITY.title)
                }
                TaskType.BOOKING -> {
                    // Uses the first booking's displayName; null there, or an empty list, falls
                    // back to the generic action title, and null if both are missing.
                    this.bookingActions?.firstOrNull()?.displayName ?: this.action?.userTitle
                }
                TaskType.APPOINTMENT -> {
                    this.appointmentActions?.firstOrNull()?.displayName ?: this.action?.userTitle
                }
                TaskType.DETAIL_SUPPLEMENT -> {
                    this.detailSupplementActions?.firstOrNull()?.groupMemberDetailSupplement?.name ?: this.action?.userTitle
                }
                TaskType.HEALTH -> {
                    this.healthActions?.firstOrNull()?.title ?: this.action?.userTitle
                }
                TaskType.SCRIPT -> {
                    this.scriptActions?.firstOrNull()?.medication?.shortName ?: this.action?.userTitle
                }
                else -> this.action?.userTitle
            }
        }

    val userSubTitle: String?
        get() {
            return when (type) {
                TaskType.ACTIVITY -> {
                    val steps = try {
                        // Any exception from this conversion gives null, so the subtitle falls
                        // back to the frequency text alone.
                        this.action?.dosageAmount?.toInt()
                    } catch (e: Exception) {
                        null
                    }
                    if (steps != null) {
                        "$steps ${instance.getString(R.string.steps).lowercase(Locale.ROOT)} - $frequencyText"
                    } else {
                        frequencyText
                    }
                }
                TaskType.BOOKING -> {
                    specificDateFreq()
                }
                TaskType.MEDICATION -> {
                    // "#.##" drops trailing zeros and keeps at most two decimals, so 1.0 prints
                    // "1" and 2.5 prints "2.5". A missing dosage prints "0".
                    val df = DecimalFormat("#.##")
                    val dosageCount = this.action?.dosageAmount ?: 0.0
                    val dosageString = df.format(dosageCount)
                    val dosageType = this.action?.medication?.dosageType
                    val dosage = if (dosageType != null) "$dosageString $dosageType" else dosageString
                    // An AS_NEEDED schedule has no frequency phrase, so only the dosage is shown.
                    if (this.intervalUnit != IntervalUnit.AS_NEEDED) {
                        "$dosage - $frequencyText"
                    } else {
                        dosage
                    }

                }
                else -> {
                    frequencyText
                }
            }
        }

    val icon: String?
        get() = action?.iconUrl

    val canBeEdited: Boolean
        get() {
            // DETAIL_SUPPLEMENT and SCRIPT schedules are read-only; every other type, including a
            // null type, is editable.
            return when (type) {
                TaskType.DETAIL_SUPPLEMENT -> false
                TaskType.SCRIPT -> false
                else -> true
            }
        }

    // Private converter methods
    private val frequencyText: String?
        get() {
            return try {
                // A missing interval counts as 1, which selects the singular wording. AS_NEEDED
                // and null units reach the else branch and give null.
                val intervalInt = intervalValue?: 1
                when (this.intervalUnit) {
                    IntervalUnit.DAYS -> {
                        regularFrequency(intervalInt, IntervalUnit.DAYS)
                    }
                    IntervalUnit.WEEKS -> {
                        // A weekly schedule without a start date uses today's weekday.
                        // LocalDate.toString gives ISO yyyy-MM-dd text for createDateFromString.
                        val safeStartDate = this.startDate ?: LocalDate.now().toString()
                        weeklyFrequency(intervalInt, safeStartDate)
                    }
                    IntervalUnit.MONTHS -> {
                        regularFrequency(intervalInt, IntervalUnit.MONTHS)
                    }
                    IntervalUnit.YEARS -> {
                        regularFrequency(intervalInt, IntervalUnit.YEARS)
                    }
                    IntervalUnit.ONCE -> {
                        specificDateFreq()
                    }
                    else -> null
                }
            } catch (e: Exception) {
                // A failed string lookup or date parse hides the frequency instead of crashing the
                // caller.
                null
            }
        }

    private fun regularFrequency(interval: Int, intervalUnit: IntervalUnit): String {
        // An interval of 1 gives "every" plus the unit's singular string. Any other value, such as
        // 3 with MONTHS, gives "every", then 3, then the plural unit string. Unit words are
        // lowercased with Locale.ROOT.
        return if (interval == 1) "${instance.getString(R.string.every)} ${instance.getString(intervalUnit.singularValue).lowercase(Locale.ROOT)}" else "${instance.getString(
            R.string.every
        )} $interval ${instance.getString(intervalUnit.stringValue).lowercase(Locale.ROOT)}"
    }

    private fun weeklyFrequency(interval: Int, startDate: String): String {
        // "EEEE" gives the full weekday name of the start date. An interval of 2 reads as "every",
        // then 2, the plural weeks string, a dash and that weekday.
        val dayOfWeek = createDateFromString(
            startDate
        ).toStringFormat("EEEE")
        return if (interval == 1) "${instance.getString(R.string.every)} $dayOfWeek" else "${instance.getString(
            R.string.every
        )} $interval ${instance.getString(IntervalUnit.WEEKS.stringValue).lowercase(Locale.ROOT)} - $dayOfWeek"
    }

    private fun specificDateFreq(): String {
        // A missing start date falls back to the current moment, so the text shows today.
        val date: Date = this.startDate?.let{ createDateFromString(it)}?: Date()
        // Only bookings get the next-reminder label in front of the date. The pattern gives an
        // abbreviated weekday, an unpadded day, an abbreviated month and a four-digit year.
        return if (type == TaskType.BOOKING) {
            "${instance.getString(R.string.next_reminder_colon)} ${date.toStringFormat("EEE d MMM yyyy")}"
        } else {
            date.toStringFormat("EEE d MMM yyyy")
        }
    }

    val subCode: String?
        get() {
            // Follows the same fallback order as userTitle: the first per-kind action's subCode,
            // then the generic action's.
            return when (type) {
                TaskType.BOOKING -> {
                    this.bookingActions?.firstOrNull()?.subCode ?: this.action?.subCode
                }
                TaskType.APPOINTMENT -> {
                    this.appointmentActions?.firstOrNull()?.subCode ?: this.action?.subCode
                }
                else -> this.action?.subCode
            }
        }
}
