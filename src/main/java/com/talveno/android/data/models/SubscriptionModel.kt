/*
 * Subscription record; every field, including expiry date and expired flag, may be null.
 */
package com.talveno.android.data.models

import java.util.Date

data class SubscriptionModel(
    val subscriptionId: String?,
    val productId: String?,
    val service: String?,
    val expiresAt: Date?,
    val isExpired: Boolean?,
)
