package com.talveno.android.data.models

/**
 * Member code entered (or received by link) to join a group.
 */
data class GroupCode(
    val code: String
)
