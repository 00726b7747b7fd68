/*
 * Holds one prize instance with its approval state and derives display text and a non-negative
 * amount from userValue.
 */
package com.talveno.android.data.models

import java.util.Date
import kotlin.math.abs

data class PrizeInstanceModel(
    val prizeInstanceId: String,
    var prize: PrizeModel?,
    var prizeVoucher: PrizeVoucher?,
    var status: ApprovalStatus,
    var outstandingFields: List<PrizeField>?,
    var clientStatus: ClientAprovalStatus?,
    var deleted: Boolean,
    var denyReasonCode: String? = null,
    var denyReasonDisplay: String? = null,
    var resultId: String,
    var userValue: Int?,
    var createdAt: Date?
) {
    val shortName: String
        get() {
            // The sign is dropped and a space is appended, so -25 yields "$25 " before the prize
            // name; a null userValue adds nothing.
            val balance = userValue?.let { "\$${abs(it)} " } ?: ""
            return balance + (prize?.name ?: "")
        }
    /**
     * Stays null when userValue is null.
     */
    val balance: Int?get() = userValue?.let { abs(it) }
}
