/*
 * Holds a client's option lists: three separate recurrence lists, sex choices, booking codes and
 * access-link types.
 */
package com.talveno.android.data.models

data class ClientConfig(
    val recurrence: List<RecurrenceModel>,
    val appointmentRecurrence: List<RecurrenceModel>,
    val physioRecurrence: List<RecurrenceModel>,
    val sex: List<SexModel>,
    val bookingCodes: List<MedicalServiceType>,
    val accessLinkTypes: List<AccessLinkType>,
)
