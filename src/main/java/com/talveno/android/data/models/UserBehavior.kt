/*
 * Pairs one behavior type with its on or off value.
 */
package com.talveno.android.data.models

data class UserBehavior(
    val behaviorId: String,
    val type: UserBehaviorType,
    val value: Boolean
)
