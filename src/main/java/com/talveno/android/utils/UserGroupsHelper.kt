/*
 * Checks a user's groups for requirements that are still unmet: health information access consent
 * for each group that needs it, and the member details the groups require. Each function returns
 * true if anything is outstanding. When given a list, it appends each unmet group or detail to
 * that list without clearing it first. The repository is queried at most once per call, and only
 * when something needs checking.
 */
package com.talveno.android.utils

import com.talveno.android.data.models.Group
import com.talveno.android.data.models.GroupMemberDetails
import com.talveno.android.data.repositories.GroupMembershipRepository
import com.talveno.android.data.repositories.LegalConsentRepository

object UserGroupsHelper {

    suspend fun hasOutstandingHIAccessGroups(
        userGroups: List<Group>,
        legalConsentRepository: LegalConsentRepository,
        outstandingHIAccessGroups: MutableList<Group>? = null,
    ): Boolean {
        var hasOutstandingHIAccessGroups = false
        // A null flag counts as not needing access.
        val groups = userGroups.filter {
            it.needsHealthInformationAccess == true
        }

        if (groups.isNotEmpty()) {
            val response = legalConsentRepository.getAccessLinksConsents()

            for (group in groups) {
                // A null response body counts as no consents, so every filtered group is
                // outstanding.
                val hasHealthInfo = response.data?.any {
                    it.accessorGroupId == group.groupId && it.consenterApproved == true
                } ?: false

                if (!hasHealthInfo) {
                    hasOutstandingHIAccessGroups = true
                    if (outstandingHIAccessGroups != null) {
                        outstandingHIAccessGroups.add(group)
                    }
                }
            }
        }

        return hasOutstandingHIAccessGroups
    }

    suspend fun hasOutstandingRequiredMemberDetails(
        userGroups: List<Group>,
        groupMembershipRepository: GroupMembershipRepository,
        outstandingMemberDetails: MutableList<GroupMemberDetails>? = null,
    ): Boolean {
        var hasOutstandingMemberDetails = false
        // A detail required by two groups appears twice here, so it can be added twice to the
        // outstanding list.
        val requiredMemberDetails =
            userGroups.flatMap { it.requiredMemberDetails }

        if (requiredMemberDetails.isNotEmpty()) {
            val response = groupMembershipRepository.getGroupMembershipDetails()

            for (memberDetail in requiredMemberDetails) {
                val hasMemberDetails = response.data?.any {
                    it.groupMemberDetailId == memberDetail.groupMemberDetailId
                } ?: false

                if (!hasMemberDetails) {
                    hasOutstandingMemberDetails = true
                    if (outstandingMemberDetails != null) {
                        outstandingMemberDetails.add(memberDetail)
                    }
                }
            }
        }

        return hasOutstandingMemberDetails
    }
}
