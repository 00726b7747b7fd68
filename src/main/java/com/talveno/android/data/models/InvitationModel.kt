/*
 * Invitation record whose status, expiry, type, cancellation time and email can change after
 * creation; both flags below are recomputed on each read.
 */
package com.talveno.android.data.models

import java.util.Date

data class InvitationModel (
    val invitationId: String,
    val linkId: String,
    var status: String,
    var expiresAt: Date,
    val seen: Boolean,
    val user: User?,
    val approved: Boolean,
    var type: String?,
    var cancelledAt: Date?,
    val userId: String?,
    val invitorUserId: String?,
    var userEmail: String?
) {
    val isComplete: Boolean
        get() { return status == "complete" }

    /**
     * True once any cancellation time is set, whatever status says.
     */
    val isCancelled: Boolean
        get() { return cancelledAt != null }
}
