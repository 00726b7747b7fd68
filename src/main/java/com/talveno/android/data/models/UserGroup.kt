/*
 * Links a user to a group through membership and code ids.
 */
package com.talveno.android.data.models

/**
 * group, behaviors and seen are mutable and nullable, so they can be set after construction.
 */
data class UserGroup(
    val userId: String,
    val groupMembershipId: String,
    val groupId: String,
    var group: Group?,
    val codeId: String,
    var behaviors: List<UserBehavior>?,
    var seen: Boolean?
)
