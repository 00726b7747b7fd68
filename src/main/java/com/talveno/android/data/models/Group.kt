/*
 * Describes a group with its type, texts, configuration and member detail fields, exposing which
 * details are required.
 */
package com.talveno.android.data.models

data class Group(
        val groupId: String,
        val name: String,
        val signUpMessage: String? = null,
        val type: GroupType,
        val logo: String? = null,
        val configuration: GroupConfiguration? = null,
        val memberDetails: List<GroupMemberDetails>?,
        val groupMemberships: List<UserGroup>? = null,
        val displayName: String? = null,
        val consentMessage: String? = null,
        val disclosureMessage: String? = null,
        val programDescription: String? = null,
        val canViewHealthInformation: Boolean,
        val needsHealthInformationAccess: Boolean? = null
) {
    fun hasRequiredMemberDetails(): Boolean {
        // A null memberDetails list counts as no required details, so this returns false.
        return memberDetails?.any { it.required } ?: false
    }

    /**
     * Recomputed on each access; a null memberDetails yields an empty list rather than null.
     */
    val requiredMemberDetails: List<GroupMemberDetails>
        get() = memberDetails?.filter { it.required } ?: listOf()
}
