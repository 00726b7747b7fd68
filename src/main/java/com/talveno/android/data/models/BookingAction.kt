/*
 * Describes one booking action. Only subCode is required, the other fields default to null, and
 * code defaults to TaskType.BOOKING.
 */
package com.talveno.android.data.models

data class BookingAction(
    val subCode: String,
    val bookingActionId: String? = null,
    val displayName: String? = null,
    val launchUrl: String? = null,
    val iconUrl: String? = null,
    val contextMessage: String? = null,
    val appointmentSchedules: List<String>? = null,
    val code: TaskType = TaskType.BOOKING
)
