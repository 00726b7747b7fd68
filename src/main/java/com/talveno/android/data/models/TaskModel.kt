/*
 * Room entity for one scheduled task, with derived properties that parse its stored date and time
 * strings and build display and notification text from its type, actions and per-status content
 * map. Every parsing getter catches exceptions and returns null, so callers must expect null dates
 * and start times. The title getters build on each other: notificationTitle falls back to
 * detailTitle, getNotificationMessage uses notificationTitle, and getFollowUpReminderMessage uses
 * detailTitle. Most text comes from TalveNoApplication resources; getCardDisplayName instead reads
 * through the SystemResourceProvider passed to it.
 */
package com.talveno.android.data.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.SystemResourceProvider
import com.talveno.android.utils.toAMPMFormat
import com.talveno.android.utils.toStringFormat
import java.text.DecimalFormat
import kotlin.random.Random
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime

/**
 * The primary key is stored in column "id" and the date in column "forDate". Room can persist the
 * List, Map and custom-typed fields only through type converters registered on the database.
 */
@Entity(tableName = "tasks")
data class TaskModel(
    @PrimaryKey
    @ColumnInfo(name = "id")
    val taskId: String,
    val dayOfWeek: String,
    var status: TaskStatus,
    val type: TaskType,
    val time: String?,
    @ColumnInfo(name = "forDate")
    val date: String,
    val dates: List<String>?,
    val userId: String,
    var resultId: String?,
    val token: TaskToken?,
    val taskActions: List<TaskActionModel>,
    val name: String? = null,
    val iconUrl: String? = null,
    val buttonText: String? = null,
    var timeWindow: Int = 0,
    var isSync: Boolean = true,
    var taskOperations: List<MappableOperation<TaskActionModel>>,
    var asNeeded: Boolean? = null,
    val tutorial: Boolean? = false,
    val content: Map<String, TaskStatusContent>? = null,
    val order: Int? = null,
    var reminderOffset: Int = 0,
    var resultPossible: Boolean? = false
) {
    /**
     * Keeps only task actions with a non-null action, in their original order. The filter runs
     * first, so the !! in map cannot throw.
     */
    val actions: List<ActionModel>
        get() = taskActions.filter { it.action != null }.map { it.action!! }

    /**
     * Parsed with threeten's ISO parser, so "08:30" becomes 08:30. A null or malformed time string
     * gives null instead of throwing.
     */
    val localStartTime: LocalTime?
        get() {
            return try {
                time?.let { LocalTime.parse(it) }
            } catch (e: Exception) {
                null
            }
        }

    /**
     * Expects an ISO yyyy-MM-dd string in date. Any parse failure yields null.
     */
    val localDate: LocalDate?
        get() {
            return try {
                LocalDate.parse(date)
            }
            catch(e: Exception) {
                null
            }
        }

    /**
     * The !! operators throw when either the date or the start time failed to parse. That
     * exception is caught, so the result is null unless both parts are present.
     */
    val localDateTime: LocalDateTime?
        get() {
            return try {
                LocalDateTime.of(localDate!!, localStartTime!!)
            } catch (e: Exception) {
                null
            }
        }

    /**
     * Compares only seconds of the day, ignoring the task's date, and truncates to whole hours.
     * For example, a start of 14:30 checked at 12:00 gives 9000 s, which becomes 2. Any start at
     * or before now gives 0, including a start on a later date.
     */
    val estimatedRemainingHours: Int?
        get() {
            if (localStartTime == null) return null
            val difference = localStartTime!!.toSecondOfDay() - LocalTime.now().toSecondOfDay()
            return if (difference <= 0) 0 else difference / 60 / 60
        }

    /**
     * Multi-action types are joined with the default ", " separator. An action missing the needed
     * field adds an empty entry. MISC prefers the title of the "available" content entry and only
     * falls back to the joined action titles. Types not listed use the joined action titles.
     */
    val detailTitle: String
        get() = when(type) {
            TaskType.MEDICATION -> taskActions.joinToString { it.action?.medication?.shortName ?: "" }
            TaskType.BOOKING -> TalveNoApplication.getInstance().getString(R.string.booking_reminder)
            TaskType.APPOINTMENT -> TalveNoApplication.getInstance().getString(R.string.appointment)
            TaskType.HEALTH -> taskActions.joinToString { it.action?.title ?: "" }
            TaskType.MEASUREMENT -> taskActions.joinToString { it.action?.clinicalMeasurement?.name ?: "" }
            TaskType.PHYSIO -> name ?: ""
            TaskType.SCRIPT -> taskActions.joinToString { it.action?.title ?: "" }
            TaskType.ACTIVITY -> TalveNoApplication.getInstance().getString(R.string.activity)
            TaskType.FUN_FACT -> TalveNoApplication.getInstance().getString(R.string.fun_fact)
            TaskType.SURVEY -> TalveNoApplication.getInstance().getString(R.string.survey)
            TaskType.BONUS -> TalveNoApplication.getInstance().getString(R.string.bonus_task)
            TaskType.MISC -> content?.get("available")?.title ?: taskActions.joinToString { it.action?.title ?: "" }
            else -> taskActions.joinToString { it.action?.title ?: "" }
        }

    /**
     * Booking and appointment tasks use only the first action's userTitle, or "" when there are no
     * actions. Every other type reuses detailTitle.
     */
    val notificationTitle: String
        get() = when(type) {
            TaskType.BOOKING -> {
                val provider = taskActions.firstOrNull()
                provider?.action?.userTitle ?: ""
            }
            TaskType.APPOINTMENT -> {
                val provider = taskActions.firstOrNull()
                provider?.action?.userTitle ?: ""
            }
            else -> detailTitle
        }


    /**
     * For medication, "#.##" drops trailing zeros and keeps at most two decimals. A dosage of 1.5
     * with type "mg" gives "1.5 mg", 2.0 gives "2", and a missing amount gives "0". For activity,
     * the first action's amount is truncated to a whole step count, e.g. 5000.7 becomes "5000
     * steps". Other types return null.
     */
    val detailSubTitle: String?
        get() = when(type) {
            TaskType.MEDICATION -> taskActions.joinToString { "${DecimalFormat("#.##").format(it.action?.dosageAmount ?: 0.0)}${it.action?.medication?.dosageType?.let { type -> " $type" } ?: ""}" }
            TaskType.BOOKING -> taskActions.joinToString { it.action?.title ?: "" }
            TaskType.APPOINTMENT -> taskActions.joinToString { it.action?.title ?: "" }
            TaskType.HEALTH -> taskActions.joinToString { it.action?.title ?: "" }
            TaskType.MEASUREMENT -> TalveNoApplication.getInstance().getString(R.string.measurement)
            TaskType.ACTIVITY -> {
                val count = try {
                    taskActions.firstOrNull()?.action?.dosageAmount?.toInt()
                } catch(e: Exception) {
                    null
                }
                count?.let { c ->
                    "$c ${TalveNoApplication.getInstance().getString(R.string.steps).lowercase()}"
                }
            }
            else -> null
        }

    /**
     * userName carries a leading space so templates can place it directly after a word; a null or
     * blank username becomes "". With hidePersonalInformation, the generic type title replaces the
     * task-specific title.
     */
    fun getNotificationMessage(user: User?, hidePersonalInformation: Boolean, defaultTime: String): String {
        val resources = TalveNoApplication.getInstance().resources
        val userName = if (user?.username.isNullOrBlank()) "" else " ${user?.username}"
        val taskTitle = if (hidePersonalInformation) resources.getString(this.type.title) else notificationTitle
        val actionVerb = resources.getString(if (type == TaskType.MEDICATION) R.string.take else R.string.complete)
        // With no parseable start time, defaultTime is tried next. If that also fails, the time
        // becomes now plus 30 minutes.
        val time = this.localStartTime ?: try {
            LocalTime.parse(defaultTime)
        } catch (e: Exception) {
            LocalTime.now().plusMinutes(30L)
        }
        // The seed mixes the current time with the task time, so repeated calls usually pick
        // different templates.
        val random = Random(LocalTime.now().toNanoOfDay() + time.toNanoOfDay())

        // Users who can win prizes and access premium features draw from a larger template pool
        val multiTemplate = user != null && user.hasBehavior(UserBehaviorType.canWinPrizes) && user.hasBehavior(UserBehaviorType.canAccessPremiumFeatures)

        // Booking and appointment tasks always use one fixed template. Bonus tasks pick from 5
        // templates, or 7 for multi-template users.
        return when(type) {
            TaskType.BOOKING -> resources.getString(R.string.notification_booking, taskTitle)
            TaskType.APPOINTMENT -> resources.getString(R.string.notification_appointment, time.toAMPMFormat(), taskTitle)
            TaskType.BONUS -> when(random.nextInt(if (multiTemplate) 7 else 5)) {
                0 -> resources.getString(R.string.end_day1)
                1 -> resources.getString(R.string.end_day2)
                2 -> resources.getString(R.string.end_day3)
                3 -> resources.getString(R.string.end_day4)
                4 -> resources.getString(R.string.end_day5)
                5 -> resources.getString(R.string.end_day6)
                else -> resources.getString(R.string.end_day7, random.nextInt(1000) + 500)
            }
            else -> {
                // Buckets by the start hour: 5–9 is morning, 17–20 evening, 21–23 night, and every
                // other hour (0–4 and 10–16) day. For example, 18:45 lands in the evening bucket.
                // Medication tasks always stay within the first 3 or 4 templates, even for
                // multi-template users.
                when(time.hour) {
                    in 5 until 10 -> {
                        // The local val named type shadows the property. Here this.type still
                        // reads the task's type because the local is not yet declared.
                        val type = if (multiTemplate && this.type != TaskType.MEDICATION) random.nextInt(6) else random.nextInt(3)
                        return when(type) {
                            0 -> resources.getString(R.string.morning_notification1, userName, resources.getString(this@TaskModel.type.continousActionVerb), time.toAMPMFormat(), taskTitle)
                            1 -> resources.getString(R.string.morning_notification2, time.toAMPMFormat(), taskTitle)
                            2 -> resources.getString(R.string.morning_notification3, userName, time.toAMPMFormat(), taskTitle)
                            3 -> resources.getString(R.string.morning_notification4, userName, actionVerb, time.toAMPMFormat(), taskTitle)
                            4 -> resources.getString(R.string.morning_notification5, time.toAMPMFormat(), taskTitle)
                            else -> resources.getString(R.string.morning_notification6, userName, actionVerb, time.toAMPMFormat(), taskTitle)
                        }
                    }
                    in 17 until 21 -> {
                        val type = if (multiTemplate && this.type != TaskType.MEDICATION) random.nextInt(8) else random.nextInt(3)
                        return when(type) {
                            0 -> resources.getString(R.string.evening_notification1, actionVerb, time.toAMPMFormat(), taskTitle)
                            1 -> resources.getString(R.string.evening_notification2, userName, time.toAMPMFormat(), taskTitle)
                            2 -> resources.getString(R.string.evening_notification3, actionVerb, time.toAMPMFormat(), taskTitle)
                            3 -> resources.getString(R.string.evening_notification4, time.toAMPMFormat(), taskTitle)
                            4 -> resources.getString(R.string.evening_notification5, actionVerb, time.toAMPMFormat(), taskTitle)
                            5 -> resources.getString(R.string.evening_notification6, actionVerb, time.toAMPMFormat(), taskTitle)
                            6 -> resources.getString(R.string.evening_notification7, userName, time.toAMPMFormat(), taskTitle)
                            else -> resources.getString(R.string.evening_notification8, actionVerb, time.toAMPMFormat(), taskTitle)
                        }
                    }
                    in 21 until 24 -> {
                        val type = if (multiTemplate && this.type != TaskType.MEDICATION) random.nextInt(8) else random.nextInt(4)
                        return when(type) {
                            0 -> resources.getString(R.string.night_notification1, actionVerb, time.toAMPMFormat(), taskTitle)
                            1 -> resources.getString(R.string.night_notification2, userName, time.toAMPMFormat(), taskTitle)
                            2 -> resources.getString(R.string.night_notification3, actionVerb, time.toAMPMFormat(), taskTitle)
                            3 -> resources.getString(R.string.night_notification4, time.toAMPMFormat(), taskTitle)
                            // This template takes userName as its last argument, unlike the other
                            // night templates.
                            4 -> resources.getString(R.string.night_notification5, actionVerb, time.toAMPMFormat(), taskTitle, userName)
                            5 -> resources.getString(R.string.night_notification6, actionVerb, time.toAMPMFormat(), taskTitle)
                            6 -> resources.getString(R.string.night_notification7, time.toAMPMFormat(), taskTitle)
                            else -> resources.getString(R.string.night_notification8, actionVerb, time.toAMPMFormat(), taskTitle)
                        }
                    }
                    else -> {
                        val type = if (multiTemplate && this.type != TaskType.MEDICATION) random.nextInt(7) else random.nextInt(4)
                        return when(type) {
                            // As in night template 5, userName comes last here.
                            0 -> resources.getString(R.string.day_notification1, actionVerb, time.toAMPMFormat(), taskTitle, userName)
                            1 -> resources.getString(R.string.day_notification2, time.toAMPMFormat(), taskTitle)
                            2 -> resources.getString(R.string.day_notification3, actionVerb, time.toAMPMFormat(), taskTitle)
                            3 -> resources.getString(R.string.day_notification4, actionVerb, time.toAMPMFormat(), taskTitle)
                            4 -> resources.getString(R.string.day_notification5, actionVerb, time.toAMPMFormat(), taskTitle)
                            5 -> resources.getString(R.string.day_notification6, time.toAMPMFormat(), taskTitle)
                            else -> resources.getString(R.string.day_notification7, actionVerb, time.toAMPMFormat(), taskTitle)
                        }
                    }
                }
            }
        }
    }

    /**
     * Unlike getNotificationMessage, userName has no leading space, the title comes from
     * detailTitle, and a missing start time falls back to now. The larger pool of 7 needs only
     * canWinPrizes and a non-medication type; otherwise 4 templates are used.
     */
    fun getFollowUpReminderMessage(user: User?, hidePersonalInformation: Boolean): String {
        val resources = TalveNoApplication.getInstance().resources
        val userName = if (user?.username.isNullOrBlank()) "" else "${user?.username}"
        val taskTitle = if (hidePersonalInformation) resources.getString(this.type.title) else detailTitle
        val actionVerb = resources.getString(if (type == TaskType.MEDICATION) R.string.take else R.string.complete)
        val time = this.localStartTime ?: LocalTime.now()
        val random = Random(LocalTime.now().toNanoOfDay() + time.toNanoOfDay())

        // Indices 4 to 6 are only reachable from the larger pool.
        val type = if (user != null && user.hasBehavior(UserBehaviorType.canWinPrizes) && this.type != TaskType.MEDICATION) random.nextInt(7) else random.nextInt(4)
        return when(type) {
            0 -> resources.getString(R.string.follow_up1, actionVerb, time.toAMPMFormat(), taskTitle)
            1 -> resources.getString(R.string.follow_up2, actionVerb, time.toAMPMFormat(), taskTitle)
            2 -> resources.getString(R.string.follow_up3, actionVerb, time.toAMPMFormat(), taskTitle)
            3 -> resources.getString(R.string.follow_up4, actionVerb, time.toAMPMFormat(), taskTitle)
            4 -> resources.getString(R.string.follow_up5, time.toAMPMFormat(), taskTitle)
            5 -> resources.getString(R.string.follow_up6, actionVerb, time.toAMPMFormat(), taskTitle)
            else -> resources.getString(R.string.follow_up7, actionVerb, time.toAMPMFormat(), taskTitle)
        }
    }

    /**
     * Always reads the "available" content entry, whatever the current status.
     */
    val availableIconUrl: String?
        get() = content?.let { it["available"]?.iconUrl }

    /**
     * ACTIVITY tasks get the activity templates; every other type is treated as a measurement. A
     * COMPLETE status picks the "done" text, and any other status picks the "ready" text.
     */
    fun getAutoCompleteNotification(clinicalResult: ClinicalResultModel? = null): String {
        val resources = TalveNoApplication.getInstance().resources

        if (type == TaskType.ACTIVITY) {
            return resources.getString(
                if (status == TaskStatus.COMPLETE) R.string.autocomplete_done_activity_task else R.string.autocomplete_ready_activity_task,
                taskActions.firstOrNull()?.action?.clinicalMeasurement?.name
            )
        } else {
            // Without a clinical result, the measured-at slot becomes "". An unparseable start
            // time also leaves the time slot empty. A missing measurement name falls back to the
            // generic task string.
            return resources.getString(
                if (status == TaskStatus.COMPLETE) R.string.autocomplete_done_measurement_task else R.string.autocomplete_ready_measurement_task,
                taskActions.firstOrNull()?.action?.clinicalMeasurement?.name ?: resources.getString(R.string.task),
                clinicalResult?.measuredAt?.toStringFormat(resources.getString(R.string.measurement_time_format)) ?: "",
                localStartTime?.toAMPMFormat() ?: "")
        }
    }

    /**
     * These three lookups are keyed by the current status's serializedName. Because status is a
     * var, changing it switches which content entry is read.
     */
    val contentTitle: String?
        get() = content?.let { it[status.serializedName]?.title }
    val contentSubTitle: String?
        get() = content?.let { it[status.serializedName]?.subtitle }
    val contentButtonText: String?
        get() = content?.let { it[status.serializedName]?.buttonText }

    /**
     * Starts from the generic type title. When a listed type has exactly one action, that action's
     * name is prefixed to the title, or replaces it for appointment and health. For example, one
     * measurement action named "Weight" gives "Weight" plus a space and the measurement type
     * title. Tasks with zero or several actions keep the generic title.
     */
    fun getCardDisplayName(resourceProvider: SystemResourceProvider): String? {
        var cardDisplayName: String? = resourceProvider.getString(type.title)
        when (type) {
            TaskType.BOOKING -> if (taskActions.size == 1) {
                cardDisplayName = "${taskActions.firstOrNull()?.bookingAction?.displayName} $cardDisplayName"
            }
            TaskType.APPOINTMENT -> if (taskActions.size == 1) {
                cardDisplayName = taskActions.firstOrNull()?.appointmentAction?.displayName
            }
            TaskType.HEALTH -> if (taskActions.size == 1) {
                cardDisplayName = taskActions.firstOrNull()?.healthAction?.title
            }
            TaskType.MEASUREMENT -> if (taskActions.size == 1) {
                cardDisplayName = "${taskActions.firstOrNull()?.measurementAction?.clinicalMeasurement?.name} $cardDisplayName"
            }
            TaskType.SCRIPT -> if (taskActions.size == 1) {
                cardDisplayName = "${taskActions.firstOrNull()?.scriptAction?.medication?.shortName} $cardDisplayName"
            }
            TaskType.ACTIVITY -> if (taskActions.size == 1) {
                cardDisplayName = "${taskActions.firstOrNull()?.activityAction?.clinicalMeasurement?.name} $cardDisplayName"
            }
            else -> {}
        }
        // Reached when an appointment or health action supplies a null name. The first action's
        // userTitle is used instead, and may itself be null.
        return cardDisplayName ?: taskActions.firstOrNull()?.action?.userTitle
    }
}
