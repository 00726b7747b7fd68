/*
 * Holds an invitation sent to an email address and derives display text and colour from its raw
 * status string.
 */
package com.talveno.android.data.models

import com.talveno.android.R
import java.util.Locale

data class UIInvitation(
    val invitationId: String?,
    val email: String,
    var relationship: AccessLinkType?,
    val status: String
) {

    val statusText: String
        get() {
        // "pending_approval" shows as "Pending". Other statuses only get their first letter
        // uppercased, so "expired" becomes "Expired".
        return if (status == "pending_approval") {
            "Pending"
        } else {
            status.capitalize(Locale.ROOT)
        }
    }

    fun isPending(): Boolean {
        // This is a case-insensitive substring match, so both "pending" and "pending_approval"
        // count.
        return status.contains("pending", true)
    }

    fun hasExpired(): Boolean {
        return status == "expired"
    }

    /**
     * The match is exact and case-sensitive: "expired" is pink, either pending status is orange,
     * and anything else, even "Pending", is black.
     */
    val statusTextColorResId: Int
        get() =
        when (status) {
            "expired" -> R.color.pink
            "pending", "pending_approval" -> R.color.orange
            else -> R.color.black
        }
}
