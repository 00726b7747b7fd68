/*
 * Describes one task action: nullable ids, an action and a token, plus a set of typed action
 * payloads that default to null when omitted. persistUntilComplete is the only var, so it alone
 * can be reassigned after construction.
 */
package com.talveno.android.data.models

/**
 * Nothing here limits how many typed payloads are set, so none, one or several may be non-null,
 * and readers must null-check each.
 */
data class TaskActionModel(

    val taskActionId: String?,
    val action: ActionModel?,
    val token: TaskToken?,
    val taskId: String?,
    var persistUntilComplete: Boolean? = null,
    val actionId: String?=null,
    val legalConsentAction: LegalConsentAction?= null,
    val bookingAction: BookingAction?= null,
    val appointmentAction: AppointmentAction?= null,
    val detailSupplementAction: DetailSupplementAction?= null,
    val healthAction: HealthAction?= null,
    val scriptAction: ScriptAction ?= null,
    val exerciseTherapy: ExerciseTherapy?=null,
    val surveyAction: SurveyAction?=null,
    val funFactAction: FunFactAction?=null,
    val activityAction: ActivityAction?=null,
    val medicationAction: MedicationAction?=null,
    val freeTextAction: FreeTextAction?=null,
    val measurementAction: MeasurementAction?=null
)
