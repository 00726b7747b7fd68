/*
 * Pairs a participation with its calendar instance, photo id and a mutable, nullable taken status.
 */
package com.talveno.android.data.models

data class ParticipationModel(
    val participationId: String,
    val calendarInstance: CalendarModel,
    var status: TakenStatus?,
    val photoId: String
) {

    /**
     * Any non-null status counts as taken, including NOT_COMPLETED_MANUAL.
     */
    fun isTaken(): Boolean {
        return when (status) {
            null -> false
            TakenStatus.COMPLETED_PHOTO -> true
            TakenStatus.NOT_COMPLETED_MANUAL -> true
            TakenStatus.COMPLETED_MANUAL -> true
        }
    }
}
