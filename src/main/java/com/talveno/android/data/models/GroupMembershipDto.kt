/*
 * Requires userId and codeEntryType, while groupId and code may be null.
 */
package com.talveno.android.data.models

data class GroupMembershipDto(
    val userId: String,
    val groupId: String?,
    val code: GroupCode?,
    val codeEntryType: CodeEntryType,
)
