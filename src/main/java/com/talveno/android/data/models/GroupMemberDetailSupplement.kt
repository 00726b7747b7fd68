/*
 * Describes one supplement linked to a member detail by groupMemberDetailId; type starts as NONE
 * and can change.
 */
package com.talveno.android.data.models

import androidx.annotation.Keep

@Keep
data class GroupMemberDetailSupplement(
    val groupMemberDetailSupplementId: String,
    val groupMemberDetailId: String,
    val name: String?,
    val messageTitle: String?,
    val messageBody: String?,
    var type :MemberDetailsType= MemberDetailsType.NONE
)
