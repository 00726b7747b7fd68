/*
 * Enumerates the task categories, and Gson reads and writes each constant as the lowercase string
 * in its SerializedName annotation. Each property or method is a `when` over the constant. It
 * returns an Android string or drawable resource id, or an analytics event, and an else branch
 * gives any unlisted type a general default. `toString` returns the same serialized string through
 * reflection, so building text from a `TaskType` gives the wire value rather than the constant
 * name. No state is kept, and every getter recomputes its result from the constant.
 */
package com.talveno.android.data.models

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.google.gson.annotations.SerializedName
import com.talveno.android.R
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsEvents.*

enum class TaskType {
    // Gson maps these lowercase names to and from the constants; a JSON value that is not listed
    // here matches no constant.
    @SerializedName("misc")
    MISC,
    @SerializedName("medication")
    MEDICATION,
    @SerializedName("bonus")
    BONUS,
    @SerializedName("daily")
    DAILY,
    @SerializedName("weekly")
    WEEKLY,
    @SerializedName("fun_fact")
    FUN_FACT,
    @SerializedName("health")
    HEALTH,
    @SerializedName("booking")
    BOOKING,
    @SerializedName("activity")
    ACTIVITY,
    @SerializedName("measurement")
    MEASUREMENT,
    @SerializedName("survey")
    SURVEY,
    @SerializedName("nutrition")
    NUTRITION,
    @SerializedName("physio")
    PHYSIO,
    @SerializedName("script")
    SCRIPT,
    @SerializedName("appointment")
    APPOINTMENT,
    @SerializedName("legal_consent")
    LEGAL_CONSENT,
    @SerializedName("detail_supplement")
    DETAIL_SUPPLEMENT;

    // Singular label for a task type; eleven types get their own string, while MISC, BONUS, DAILY,
    // WEEKLY, FUN_FACT and SURVEY fall through to the generic task label.
    @get:StringRes
    val title: Int
        get() {
        return when (this) {
            HEALTH -> R.string.health_action
            BOOKING -> R.string.booking_reminder
            APPOINTMENT -> R.string.appointment
            MEASUREMENT -> R.string.measurement
            MEDICATION -> R.string.medication
            ACTIVITY -> R.string.activity
            NUTRITION -> R.string.nutrition
            PHYSIO -> R.string.physio_session
            SCRIPT -> R.string.prescription
            LEGAL_CONSENT -> R.string.legal_consent
            DETAIL_SUPPLEMENT -> R.string.submission
            else -> R.string.task
        }
    }

    // Plural counterpart of `title` for the same types; `shortVersion` changes the result only for
    // PHYSIO, and NUTRITION reuses the same string as its singular title.
    @StringRes
    fun getPluralTitle(shortVersion: Boolean = false): Int {
        return when (this) {
            HEALTH -> R.string.health_actions
            BOOKING -> R.string.booking_reminders
            APPOINTMENT -> R.string.appointments
            MEASUREMENT -> R.string.measurements
            MEDICATION -> R.string.medications
            ACTIVITY -> R.string.activities
            NUTRITION -> R.string.nutrition
            PHYSIO -> if (shortVersion) R.string.physio_therapies else R.string.physio_sessions
            SCRIPT -> R.string.prescriptions
            LEGAL_CONSENT -> R.string.legal_consents
            DETAIL_SUPPLEMENT -> R.string.submissions
            else -> R.string.tasks
        }
    }

    // Verb for acting on a task: seven types share perform, APPOINTMENT gets attend, MEDICATION
    // gets take, and all other types get complete.
    @get:StringRes
    val actionStringId: Int
        get() {
        return when (this) {
            BOOKING, MEASUREMENT, ACTIVITY, NUTRITION, PHYSIO, HEALTH, SCRIPT -> R.string.perform
            APPOINTMENT -> R.string.attend
            MEDICATION -> R.string.take
            else -> R.string.complete
        }
    }

    // MEDICATION gets taking and every other type gets completing.
    @get:StringRes
    val continousActionVerb: Int
        get() {
        return when (this) {
            MEDICATION -> R.string.taking
            else -> R.string.completing
        }
    }

    // MISC shares the health action icon with HEALTH, and BONUS, DAILY, WEEKLY, NUTRITION,
    // LEGAL_CONSENT and DETAIL_SUPPLEMENT fall to the perx icon.
    @get:DrawableRes
    val icon: Int
        get() {
        return when (this) {
            HEALTH, MISC -> R.drawable.health_action
            BOOKING, APPOINTMENT -> R.drawable.appointment
            MEASUREMENT -> R.drawable.measurement
            MEDICATION -> R.drawable.medication
            ACTIVITY -> R.drawable.activity
            PHYSIO -> R.drawable.physio_icon
            SCRIPT -> R.drawable.prescription_icon
            FUN_FACT -> R.drawable.fun_fact_icon
            SURVEY -> R.drawable.survey_icon
            else -> R.drawable.perx_icon
        }
    }

    // A separate set from `icon`; any type not listed, including MEDICATION itself, SCRIPT and
    // MISC, uses the medication drawable.
    @get:DrawableRes
    val notificationIcon: Int
        get() {
        return when (this) {
            HEALTH -> R.drawable.health_action_padding
            BOOKING, APPOINTMENT -> R.drawable.appointment
            MEASUREMENT -> R.drawable.measurement
            ACTIVITY -> R.drawable.notification_activity
            PHYSIO -> R.drawable.notification_physio_icon
            else -> R.drawable.medication
        }
    }

    // True for exactly eight types; NUTRITION, SURVEY, LEGAL_CONSENT, DETAIL_SUPPLEMENT and the
    // remaining types return false.
    fun isHealth(): Boolean {
        return when (this) {
            HEALTH, BOOKING, APPOINTMENT, MEASUREMENT, MEDICATION, ACTIVITY, PHYSIO, SCRIPT -> true
            else -> false
        }
    }

    // The three tutorial getters share one mapping: only MEASUREMENT, MEDICATION and PHYSIO have
    // their own tutorial, and every other type falls back to the medication one, so image, title
    // and button always match for the same type.
    @DrawableRes
    fun getTutorialImageResId(): Int {
        return when (this) {
            MEASUREMENT -> R.drawable.tutorial_measurement
            MEDICATION -> R.drawable.tutorial_medication
            PHYSIO -> R.drawable.tutorial_physio
             else -> R.drawable.tutorial_medication
        }
    }

    @StringRes
    fun getTutorialTitleResId(): Int {
        return when (this) {
            MEASUREMENT -> R.string.tutorial_measurement
            MEDICATION -> R.string.tutorial_medication
            PHYSIO -> R.string.tutorial_physio
             else -> R.string.tutorial_medication
        }
    }

    @StringRes
    fun getTutorialButtonTextResId(): Int {
        return when (this) {
            MEASUREMENT -> R.string.tutorial_add_first_measurement
            MEDICATION -> R.string.tutorial_add_first_medication
            PHYSIO -> R.string.tutorial_add_first_physio
             else -> R.string.tutorial_add_first_medication
        }
    }

    // Event for a user self-reporting a task; BOOKING and APPOINTMENT both log the appointment
    // event.
    val selfReportEvent: AnalyticsEvents
        get() {
        return when (this) {
            HEALTH -> SELF_REPORT_HEALTH_ACTION
            BOOKING -> SELF_REPORT_APPOINTMENT
            APPOINTMENT -> SELF_REPORT_APPOINTMENT
            MEASUREMENT -> SELF_REPORT_MEASUREMENT
            MEDICATION -> SELF_REPORT_MEDICATION
            ACTIVITY -> SELF_REPORT_ACTIVITY
            NUTRITION -> SELF_REPORT_NUTRITION
            PHYSIO -> SELF_REPORT_PHYSIO
            SCRIPT -> SELF_REPORT_SCRIPT
            LEGAL_CONSENT -> SELF_REPORT_LEGAL_CONSENT
            DETAIL_SUPPLEMENT -> SELF_REPORT_DETAIL_SUPPLEMENT
            else -> SELF_REPORT_TASK
        }
    }

    // A true `asNeeded` overrides the type with one shared event, while false or null uses the
    // per-type event; only BONUS, DAILY and WEEKLY reach the generic DO_TASK_NOW.
    fun getDoNowEvent(asNeeded: Boolean?): AnalyticsEvents {
        return if (asNeeded == true) {
            DO_AS_NEEDED_NOW
        } else {
            when (this) {
                HEALTH -> DO_HEALTH_ACTION_NOW
                BOOKING -> DO_APPOINTMENT_NOW
                APPOINTMENT -> DO_APPOINTMENT_NOW
                MEASUREMENT -> DO_MEASUREMENT_NOW
                MEDICATION -> TAKE_MED_NOW
                ACTIVITY -> DO_ACTIVITY_NOW
                NUTRITION -> DO_NUTRITION_NOW
                PHYSIO -> DO_PHYSIO_NOW
                SCRIPT -> DO_SCRIPT_NOW
                LEGAL_CONSENT -> DO_LEGAL_CONSENT_NOW
                DETAIL_SUPPLEMENT -> DO_LEGAL_DETAIL_SUPPLEMENT
                FUN_FACT -> DO_FUN_FACT_NOW
                SURVEY -> DO_SURVEY_NOW
                MISC -> DO_MISC_NOW
                else -> DO_TASK_NOW
            }
        }
    }

    // Returns the SerializedName value instead of the constant name; each enum constant is a
    // public static field with the same name, so `getField(name)` reaches its annotations.
    override fun toString(): String {
        return try {
            val field = TaskType::class.java.getField(name)
            val annotations = field.annotations
            annotations.forEach { annotation ->
                if (annotation is SerializedName) {
                    // `forEach` is inline, so this returns from `toString` itself; FUN_FACT, for
                    // example, yields fun_fact.
                    return annotation.value
                }
            }
            // Reached only if the field carries no SerializedName, giving the plain constant name.
            super.toString()
        } catch (e: Exception) {
            // Any reflection failure also falls back to the constant name.
            super.toString()
        }
    }
}
