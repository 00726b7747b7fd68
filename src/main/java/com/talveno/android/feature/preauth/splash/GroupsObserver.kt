/*
 * Reacts to each group-list response from liveUserGroups and decides which tutorial step the
 * splash flow starts next. It runs once per final (non-loading) response and then unhooks
 * liveUserGroups from model.liveTutorialStep. When the user has groups, it records analytics from
 * the affiliate group and the other groups and keeps the stored logo in step with them. It then
 * checks in a coroutine whether the user still owes access consent or member details, which sends
 * them to ENTER_MEMBER_CODE instead of WELCOME. An empty group list also leads to
 * ENTER_MEMBER_CODE, and a failed request leads to the auth error step.
 */
package com.talveno.android.feature.preauth.splash

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope

import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.Group
import com.talveno.android.data.models.GroupType
import com.talveno.android.data.models.User
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.utils.TutorialHelper
import com.talveno.android.utils.TutorialStep
import com.talveno.android.utils.UserGroupsHelper

import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * Observe update on user groups
 *
 * If user has no associated group,
 * request user to enter member code for collecting groups.
 *
 * Otherwise, start using the app
 */
@Suppress("USELESS_CAST")
internal class GroupsObserver(
    val model: SplashViewModel,
    val liveUserGroups: LiveData<ApiResponse<List<Group>>>,
    val hasJustFinishedMemberCodeStep: Boolean
) : (ApiResponse<List<Group>>) -> Unit {
    override fun invoke(resource: ApiResponse<List<Group>>) {
        // Loading responses return before the source is removed, so the observer stays attached
        // until a success or error arrives.
        if (resource.isLoading) return

        // After this, later group updates no longer drive tutorial steps; nothing is removed when
        // liveTutorialStep is null.
        model.liveTutorialStep?.removeSource(liveUserGroups)
        if (resource.isSuccess) {
            Timber.d("GROUPS OBTAINED: $resource")
            val groups: List<Group>? = resource.data
            // A null data list counts as zero groups and takes the ENTER_MEMBER_CODE branch.
            val groupsCount: Int = (groups?.size ?: 0)
            if (groupsCount > 0) {
                // Only the first affiliate group is used for analytics and the logo; the !! throws
                // if the list holds a null element.
                val group: Group? =
                    groups?.find { group: Group? -> group!!.type == GroupType.AFFILIATE }
                if (group != null) {
                    AnalyticsHelper.setUserProperty(
                        AnalyticsProperty.AFFILIATION_GROUP_ID,
                        group.groupId
                    )
                    AnalyticsHelper.setUserProperty(
                        AnalyticsProperty.CURRENT_PROGRAM_ID,
                        group.groupId
                    )
                    // A null or blank logo removes the stored key, so an earlier value is not
                    // kept.
                    if (!group.logo.isNullOrBlank()) {
                        model.localDataManager.saveObject("keyPoweredLogo", group.logo)
                    } else {
                        model.localDataManager.removeObject("keyPoweredLogo")
                    }
                }
                // Affiliate groups are left out of the sub-group ids: for affiliate A and other
                // groups B and C, the ids are [B, C].
                val groupIds: List<String>? = groups?.filter { group: Group? ->
                    group!!.type != GroupType.AFFILIATE
                }?.map { group: Group? -> group!!.groupId }
                if (groupIds != null) {
                    AnalyticsHelper.setUserSubGroups(groupIds)
                }

                //check for outstanding HI access groups and required member details
                model.viewModelScope.launch {
                    var hasOutstandingAccessGroups = false
                    var hasOutstandingRequiredMemberDetails = false
                    // This non-null copy of resource.data is used by the outstanding checks.
                    val groups: List<Group> = resource.data ?: emptyList()
                    // Right after the member code step, both checks are skipped and the flags stay
                    // false, so the flow goes to WELCOME.
                    if (!hasJustFinishedMemberCodeStep) {
                        hasOutstandingAccessGroups =
                            UserGroupsHelper.hasOutstandingHIAccessGroups(groups,
                                model.legalConsentRepository)
                        hasOutstandingRequiredMemberDetails =
                            UserGroupsHelper.hasOutstandingRequiredMemberDetails(
                                groups,
                                model.groupMembershipRepository)
                    }
                    if (hasOutstandingAccessGroups || hasOutstandingRequiredMemberDetails) {
                        model.startStep(TutorialStep.ENTER_MEMBER_CODE)
                    } else {
                        // Reads the user from the value available at this moment, without waiting
                        // for a refresh.
                        val userWithBehaviours: User? =
                            model.userRepository.getUserWithBehaviours(false).value.data
                        if (userWithBehaviours?.hasCompletedTutorial == true || TutorialHelper.hasCompletedStep(
                                TutorialStep.ENTER_MEMBER_CODE)
                        ) {
                            Timber.w("User already completed member code step")
                        } else {
                            Timber.w("User has a group but it was not tracked")
                            // Starting and then completing the step records member code entry for
                            // a user who already has groups.
                            TutorialHelper.startStep(TutorialStep.ENTER_MEMBER_CODE, true)
                            TutorialHelper.completeStep(TutorialStep.ENTER_MEMBER_CODE)
                        }
                        Timber.w("User is ready to use the app")
                        model.startStep(TutorialStep.WELCOME)
                    }
                }
            } else {
                //remove if no group associated
                model.localDataManager.removeObject("keyPoweredLogo")
                model.startStep(TutorialStep.ENTER_MEMBER_CODE)
            }
        } else {
            // Any final response that is not a success ends in the auth error step.
            model.setAuthErrorStep()
        }
    }
}
