/*
 * Records a user's prize entry, tied to one account activity; only groupPrizeId may be null.
 */
package com.talveno.android.data.models

data class UserGroupPrize(
    val userGroupPrizeId: String,
    val groupPrizeId: String?,
    val userId: String,
    val enabled: Boolean,
    val accountActivityId: String
)
