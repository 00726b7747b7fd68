/*
 * Links an action to a member detail supplement by id; the nested supplement may be null.
 */
package com.talveno.android.data.models

data class DetailSupplementAction (
        val detailSupplementActionId: String,
        val groupMemberDetailSupplementId: String,
        val groupMemberDetailSupplement: GroupMemberDetailSupplement?,
        val code: TaskType = TaskType.DETAIL_SUPPLEMENT
)
