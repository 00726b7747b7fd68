/*
 * Holds a user's gold and heart balances.
 */
package com.talveno.android.data.models

import kotlin.math.max

data class UserAccount(
    val userId: String,
    val accountId: String,
    var goldBalance: Int,
    val goldReceived: Int,
    var heartBalance: Int,
    var heartsAllocated: Int,
    var levelId: String?
) {
    /**
     * Clamped at zero, so 7 allocated of 5 gives 0.
     */
    val remainingHearts: Int
        get() = max(heartBalance - heartsAllocated, 0)
}
