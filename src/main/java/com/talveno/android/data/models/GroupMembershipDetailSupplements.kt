/*
 * Carries one value linked by four ids; every field may be null.
 */
package com.talveno.android.data.models

data class GroupMembershipDetailSupplements (
    val groupMembershipDetailId: String?,
    val groupMemberDetailId: String?,
    val groupMembershipId: String?,
    val userId: String?,
    val value: String?
)
