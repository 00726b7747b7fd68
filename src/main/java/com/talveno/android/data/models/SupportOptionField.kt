/*
 * Pairs a custom field with an optional suggested group member's details.
 */
package com.talveno.android.data.models

data class SupportOptionField(
    val supportOptionFieldId: String,
    val field: CustomField,
    val suggestedGroupMemberDetail: GroupMemberDetails?
)
