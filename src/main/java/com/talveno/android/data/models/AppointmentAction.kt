/*
 * Describes one appointment action by sub-code, with optional display, link, context and schedule
 * details; its code defaults to booking and cannot change.
 */
package com.talveno.android.data.models

data class AppointmentAction(
    var subCode: String,
    var displayName: String? = null,
    var launchUrl: String? = null,
    var iconUrl: String? = null,
    var appointmentActionId: String? = null,
    var contextMessage: String? = null,
    var appointmentSchedules: List<String>? = null,
    val code: TaskType = TaskType.BOOKING
)
