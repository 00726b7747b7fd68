/*
 * Runs the member-code step before sign-in. It joins a group with a typed or deep-link code,
 * reloads the user's groups and finds the affiliate group. It then works through outstanding
 * health-information consents and required member details before marking the affiliate membership
 * seen. getNewAffiliate starts the chain. checkUserGroups caches the group list in userGroups,
 * which checkGroupsPendingSteps reads later. The pending-step checks keep their progress between
 * calls, so calling checkGroupsPendingSteps again moves past the step that was just shown.
 */
package com.talveno.android.feature.preauth.membercode

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.talveno.android.data.LocalDataManager
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.CodeEntryType
import com.talveno.android.data.models.Group
import com.talveno.android.data.models.GroupMemberDetails
import com.talveno.android.data.models.GroupType
import com.talveno.android.data.repositories.GroupMembershipRepository
import com.talveno.android.data.repositories.LegalConsentRepository
import com.talveno.android.data.repositories.UserRepository
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.utils.SingleLiveEvent
import com.talveno.android.utils.UserGroupsHelper

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull

import timber.log.Timber

class MemberCodeViewModel @Inject constructor(
    private val groupMembershipRepository: GroupMembershipRepository,
    private val userRepository: UserRepository,
    private val localDataManager: LocalDataManager,
    private val legalConsentRepository: LegalConsentRepository
) : ViewModel() {

    /**
     * Stays null until getNewAffiliate creates it, and every post to it uses ?., so results
     * produced before then are dropped.
     */
    private var _userAffiliate: MutableLiveData<ApiResponse<Group>>? = null
    /**
     * Queue of groups still needing health-access consent, with the group being shown at the
     * front. Null means it has not been computed yet; once it is computed it never returns to
     * null.
     */
    private var requiredHIGroups: MutableList<Group>? = null
    /**
     * Last group list fetched. It is null before the first fetch or when the fetch gave no data,
     * and then every pending-step check reads as false.
     */
    private var userGroups: List<Group>? = null

    private val _isLoading = MutableLiveData(false)
    val isLoading: LiveData<Boolean> = _isLoading

    private val _skipAttempt = MutableLiveData<Boolean>()
    val skipAttempt: LiveData<Boolean> = _skipAttempt

    private val _skipConfirmation = SingleLiveEvent<Unit>()
    val skipConfirmation: LiveData<Unit> = _skipConfirmation

    private val _requiredHealthAccessGroupLV = SingleLiveEvent<Group>()
    val requiredHealthAccessGroup: LiveData<Group> = _requiredHealthAccessGroupLV

    private val _requiredMemberDetails = MutableLiveData<List<GroupMemberDetails>>()
    val requiredMemberDetails: LiveData<List<GroupMemberDetails>> = _requiredMemberDetails

    private val _memberCodeActionsCompleted = SingleLiveEvent<Unit>()
    val memberCodeActionsCompleted: LiveData<Unit> = _memberCodeActionsCompleted

    private val _requiredMemberDetailsStepFinished = MutableLiveData<Unit>()
    val requiredMemberDetailsStepFinished: LiveData<Unit> = _requiredMemberDetailsStepFinished

    fun performSkipAttempt() {
        _skipAttempt.postValue(true)
    }

    fun cancelSkipAttempt() {
        _skipAttempt.postValue(false)
    }

    /**
     * Clears the skip prompt before firing the one-shot confirmation, so the prompt does not
     * reappear.
     */
    fun performSkipConfirmation() {
        _skipAttempt.postValue(false)
        _skipConfirmation.postValue(Unit)
    }

    /**
     * Only the first call creates the LiveData and launches the group check. Later calls return
     * the same instance without fetching again.
     */
    fun getNewAffiliate(): LiveData<ApiResponse<Group>> {
        if (_userAffiliate == null) {
            _userAffiliate = MutableLiveData()
            viewModelScope.launch {
                checkUserGroups()
            }
        }
        return _userAffiliate!!
    }

    /**
     * _isLoading is set through value, which must happen on the main thread. The analytics event
     * goes out right away, before the join result is known, and records a null code as an empty
     * string. On failure, an error response with null data is posted.
     */
    fun joinGroup(memberCode: String?, entryType: CodeEntryType) {
        Timber.i("Trying to join group with $memberCode and $entryType")
        _isLoading.value = true
        viewModelScope.launch {
            val response = groupMembershipRepository.joinGroupMembership("me", memberCode, entryType)
            if (response.isSuccess) {
                checkUserGroups()
            } else {
                _isLoading.postValue(false)
                _userAffiliate?.postValue(ApiResponse(null, response.message, response.responseStatus))
            }
        }
        AnalyticsHelper.trackEvent(
            AnalyticsEvents.ENTER_MEMBER_CODE,
            hashMapOf(
                AnalyticsProperty.MEMBER_CODE to (memberCode ?: ""),
                AnalyticsProperty.MEMBER_CODE_TYPE to entryType.name
            )
        )
        AnalyticsHelper.setUserProperty(AnalyticsProperty.MEMBER_CODE, memberCode)
    }

    fun setRequiredMemberDetailStepFinished() {
        _requiredMemberDetailsStepFinished.postValue(Unit)
    }

    /**
     * Waits for the first emission that is no longer loading. If there is an affiliate, its
     * welcome message is stored first. Free users then skip straight to marking it seen and
     * completing. Everyone else gets the affiliate posted. With no affiliate, the flow falls back
     * to a code saved from a deep link.
     */
    private suspend fun checkUserGroups() {
        Timber.i("Checking user groups stuff")
        _isLoading.postValue(true)
        val response = groupMembershipRepository.getGroupsMembership("me", true).firstOrNull {
            it.isLoading == false
        }
        userGroups = response?.data
        val affiliateGroup = userGroups?.firstOrNull { it.type == GroupType.AFFILIATE }
        Timber.i("Group affiliate: $affiliateGroup")
        if (affiliateGroup != null) {
            extractGroupMetadata(affiliateGroup)

            val user = userRepository.getUserWithBehaviours(true).first { it.isLoading == false }.data
            // A null user is treated as not free, so the affiliate is posted and the steps are
            // still required.
            if (user != null && user.isFreeUser) {
                //If user is free, we dont care about required steps
                Timber.i("User is free, skipping everything")
                markAffiliateAsSeen(affiliateGroup)
            } else {
                _isLoading.postValue(false)
                _userAffiliate?.postValue(ApiResponse.successResponse(affiliateGroup))
            }
        } else {
            checkBranchLink()
        }
    }

    /**
     * Health-access consent is checked before member details. Each check returns early while a
     * step is pending, leaving the screen to show that step. When nothing is pending, the
     * affiliate that was last posted is marked seen.
     */
    fun checkGroupsPendingSteps() {
        Timber.i("Checking pending steps")
        _isLoading.value = true
        viewModelScope.launch {
            if (userGroups?.any { it.needsHealthInformationAccess == true } == true) {
                val groupsPending = checkOutstandingHInAccessGroups()
                Timber.i("Groups need health access information: $groupsPending")
                if (groupsPending) return@launch
            }
            if (userGroups?.any { it.hasRequiredMemberDetails() } == true) {
                val outstanding = checkOutstandingRequiredMemberDetails()
                Timber.i("Group have outstanding required member details: $outstanding")
                if (outstanding) return@launch
            }
            Timber.i("All set, mark group as seen")
            markAffiliateAsSeen(_userAffiliate?.value?.data)
        }
    }

    /**
     * Only the first unseen membership is updated. Loading is cleared and completion fires even
     * when the affiliate is null or already seen.
     */
    private suspend fun markAffiliateAsSeen(affiliate: Group?) {
        //Check if group membership hasn't been seen yet, if so mark it as seen
        affiliate?.groupMemberships?.firstOrNull { it.seen == false }?.let {
            _isLoading.postValue(true)
            it.seen = true
            groupMembershipRepository.updateGroupMembership(it)
        }
        _isLoading.postValue(false)
        _memberCodeActionsCompleted.postValue(Unit)
    }

    /**
     * The first call fills the queue through the helper. Each later call drops the head. For
     * example, with [A, B], the first call shows A, the next shows B, and the third finds the
     * queue empty and returns false. Dropping from an empty queue keeps returning false.
     */
    private suspend fun checkOutstandingHInAccessGroups(): Boolean {
        //If requiredHIGroups are null, calculate it once
        if (requiredHIGroups == null) {
            _isLoading.postValue(true)
            requiredHIGroups = mutableListOf()
            UserGroupsHelper.hasOutstandingHIAccessGroups(userGroups ?: emptyList(), legalConsentRepository, requiredHIGroups!!)
        } else { //Otherwise if it's already calculated and some step has been finished, remove the first element and check again
            requiredHIGroups = requiredHIGroups!!.drop(1).toMutableList()
        }
        if (requiredHIGroups!!.isNotEmpty()) {
            _isLoading.postValue(false)
            _requiredHealthAccessGroupLV.postValue(requiredHIGroups!!.first())
            return true
        }
        return false
    }

    /**
     * On the first call, outstanding details are collected and posted. If none are found, the
     * value stays null, so the next call computes it again.
     */
    private suspend fun checkOutstandingRequiredMemberDetails(): Boolean {
        //If requiredMemberDetails value is null, calculate it once
        if (_requiredMemberDetails.value == null) {
            Timber.i("Value is null")
            _isLoading.postValue(true)

            val requiredMemberDetails = arrayListOf<GroupMemberDetails>()
            UserGroupsHelper.hasOutstandingRequiredMemberDetails(userGroups ?: emptyList(), groupMembershipRepository, requiredMemberDetails)
            if (requiredMemberDetails.size > 0) {
                _isLoading.postValue(false)
                _requiredMemberDetails.postValue(requiredMemberDetails)
                return true
            }
        } else { //Otherwise if it's already calculated and some step has been finished, fetch groups details again
            val response = groupMembershipRepository.getGroupsMembership("me", true).firstOrNull {
                it.isLoading == false
            }
            userGroups = response?.data
            val affiliateGroup = userGroups?.firstOrNull { it.type == GroupType.AFFILIATE }
            if (affiliateGroup != null) {
                extractGroupMetadata(affiliateGroup)
                markAffiliateAsSeen(affiliateGroup)
                return true
            }
        }
        return false
    }

    private suspend fun checkBranchLink() {
        // An empty default means no saved code.
        val memberCode = localDataManager.getObject("branchLinkMemberCode", String::class.java, "")
        Timber.d("BRANCH MEMBERCODE IN MEMBERCODEACTIVITY: $memberCode")
        if (memberCode.isNotEmpty()) {
            // The code is removed before joining, so it is used at most once even if the join
            // fails.
            localDataManager.removeObject("branchLinkMemberCode")
            // joinGroup sets _isLoading.value directly, so it is switched to the main thread.
            withContext(Dispatchers.Main) {
                joinGroup(memberCode, CodeEntryType.BRANCH)
            }
        } else {
            _isLoading.postValue(false)
        }
    }

    /**
     * A null or blank sign-up message removes the stored welcome message, so a message from an
     * earlier group does not remain.
     */
    private fun extractGroupMetadata(affiliateGroup: Group) {
        if (affiliateGroup.signUpMessage.isNullOrBlank()) {
            localDataManager.removeObject("keyWelcomeMessage")
        } else {
            localDataManager.saveObject("keyWelcomeMessage", affiliateGroup.signUpMessage)
        }
    }
}
