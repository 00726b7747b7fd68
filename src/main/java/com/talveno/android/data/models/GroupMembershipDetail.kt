/*
 * Links a member's answer value to the detail definition it answers; all fields are nullable.
 */
package com.talveno.android.data.models

import androidx.annotation.Keep

@Keep
data class GroupMembershipDetail(

    val groupMembershipDetailId: String?,
    val groupMemberDetailId: String?,
    val groupMembershipId: String?,
    val userId: String?,
    val value: String?,
    val groupMemberDetail: GroupMemberDetails?
    ) {
    override fun toString(): String {
        // Missing parts print as null, as in "null: 5" or "Age: null".
        return groupMemberDetail?.name+": "+value

    }

}
