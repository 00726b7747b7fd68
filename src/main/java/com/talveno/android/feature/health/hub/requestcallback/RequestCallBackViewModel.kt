package com.talveno.android.feature.health.hub.requestcallback

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope

import com.talveno.android.R
import com.talveno.android.data.LocalDataManager
import com.talveno.android.data.SystemResourceProvider
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.FormFieldOption
import com.talveno.android.data.models.GroupMemberDetails
import com.talveno.android.data.models.GroupMembershipDetail
import com.talveno.android.data.models.GroupType
import com.talveno.android.data.models.SupportOptionField
import com.talveno.android.data.repositories.GroupMembershipRepository
import com.talveno.android.data.repositories.GroupSupportRepository
import com.talveno.android.data.repositories.UserRepository
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.Constants
import com.talveno.android.utils.plusBusinessDays

import javax.inject.Inject

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

import org.threeten.bp.LocalDateTime

import timber.log.Timber

class RequestCallBackViewModel @Inject constructor(
    private val groupSupportRepository: GroupSupportRepository,
    private val groupMembershipRepository: GroupMembershipRepository,
    private val userRepository: UserRepository,
    private val localDataManager: LocalDataManager,
    private val resourceProvider: SystemResourceProvider
) : ViewModel() {

    private var groupId: String? = null
    private var supportOptionId: String? = null
    private var groupMembershipDetails: ApiResponse<List<GroupMembershipDetail>>? = null

    private val _hasOutstandingMemberDetails = MutableLiveData<Boolean>()
    val hasOutstandingMemberDetails: LiveData<Boolean>
        get() = _hasOutstandingMemberDetails

    /**
     * The liveData block starts when first observed, and the first emission is always a loading
     * response.
     */
    val formOptions: LiveData<ApiResponse<List<FormFieldOption>>> = liveData {
        emit(ApiResponse.loadingResponse())

        // Subscribers see the loading state for at least 1.5 s before any request is made.
        delay(1500L)

        // Skips loading emissions and takes the first settled result, or null if the flow ends
        // without one.
        val subscribedGroupMemberships =
            groupMembershipRepository.getGroupsMembership("me", false).firstOrNull { !it.isLoading }

        val affiliateMembership = subscribedGroupMemberships?.data
            ?.find { it.type == GroupType.AFFILIATE }

        val groupId = affiliateMembership?.groupId.orEmpty()

        val supportOption = groupSupportRepository.getGroupSupportOption(
            groupId, Constants.SUPPORT_OPTION_SLUG_REQUEST_CALLBACK
        )
        // Save supportOptionId for future reference when user wants to submit form
        this@RequestCallBackViewModel.supportOptionId = supportOption.data?.supportOptionId
        // Kept nullable, unlike the empty fallback used for the lookup, so that submitRequest
        // returns null when there is no affiliate membership.
        this@RequestCallBackViewModel.groupId = affiliateMembership?.groupId

        val formFields = supportOption.data?.requestSubmissionProfile?.map { field ->
            mapOptionFieldToFormField(field)
        }.orEmpty()

        // Check for any outstanding member details
        val hasOutstandingDetails =
            formFields.any { it.isRequired && !it.isEditable && it.value.isNullOrBlank() }

        if (hasOutstandingDetails) {
            // Only true is ever posted here, so observers never receive false from this source.
            _hasOutstandingMemberDetails.postValue(true)
        }

        emit(
            ApiResponse(
                data = formFields,
                message = supportOption.message,
                responseStatus = supportOption.responseStatus
            )
        )
    }

    private suspend fun mapOptionFieldToFormField(field: SupportOptionField): FormFieldOption {
        val defaultValue = field.suggestedGroupMemberDetail?.let { suggestedMemberDetail ->
            getSuggestedDefaultValue(suggestedMemberDetail)
        }
        // The placeholder falls back to the label when there is no validation hint.
        return FormFieldOption(
            name = field.field.name,
            label = field.field.label,
            inputType = field.field.inputElement.type,
            isEditable = field.suggestedGroupMemberDetail == null,
            isRequired = field.field.isRequired,
            value = defaultValue,
            hint = field.field.validationHint ?: field.field.label,
            options = field.field.options,
            validationRegex = field.field.additionalValidationRegex
        )
    }

    private suspend fun getSuggestedDefaultValue(suggestedMemberDetail: GroupMemberDetails): String? {
        // Member details are fetched once and reused for every field in the form, including an
        // error response.
        if (groupMembershipDetails == null) {
            groupMembershipDetails = groupMembershipRepository.getGroupMembershipDetails()
        }
        val memberDetails = groupMembershipDetails?.data
        val matchFound =
            memberDetails?.find { it.groupMemberDetailId == suggestedMemberDetail.groupMemberDetailId }

        // If match found, return value else check for linked fields
        matchFound?.value?.let { return it }

        // Check for linked field
        val linkedField = suggestedMemberDetail.linkedField ?: return null

        Timber.d("Searching for linked fields!")
        // first() throws if the flow ends without a non-loading emission; firstOrNull in
        // formOptions yields null instead.
        val userWithBehaviours = userRepository.getUserWithBehaviours(false).first { !it.isLoading }
        // The first key contained anywhere in linkedField, in any case, wins; "user.phone" is
        // checked before the name and email keys.
        return when {
            linkedField.contains("user.phone", true) -> userWithBehaviours.data?.phone
            linkedField.contains("user.firstName", true) -> userWithBehaviours.data?.firstName
            linkedField.contains("user.lastName", true) -> userWithBehaviours.data?.lastName
            linkedField.contains("user.email", true) -> userWithBehaviours.data?.email
            linkedField.contains("user.username", true) -> userWithBehaviours.data?.username
            else -> null
        }
    }

    /**
     * Returns null until formOptions has loaded both a group and a support option, so formOptions
     * must be observed first.
     */
    fun submitRequest(values: Map<String, String>): LiveData<ApiResponse<Unit>>? {
        val groupId: String = groupId ?: return null
        val supportOptionId: String = supportOptionId ?: return null

        val result = MutableLiveData<ApiResponse<Unit>>()
        viewModelScope.launch {
            val lastRequestDate = getLastRequestDate()
            if (lastRequestDate != null && !canSubmitNewRequest(lastRequestDate)) {
                result.postValue(
                    ApiResponse.errorResponse(
                        resourceProvider.getString(R.string.request_callback_wait_two_business_days)
                    )
                )
            } else {
                val response =
                    groupSupportRepository.submitGroupSupportRequest(
                        groupId,
                        supportOptionId,
                        values
                    )
                if (response.isSuccess) {
                    // Stored in LocalDateTime.toString() form because getLastRequestDate reads it
                    // back with LocalDateTime.parse. Only successful submissions start the waiting
                    // period.
                    val nowSerialized = LocalDateTime.now().toString()
                    localDataManager.saveObject(
                        "keyLastRequestCallbackDate",
                        nowSerialized
                    )
                }
                result.postValue(response)
            }
        }
        return result
    }

    private fun getLastRequestDate(): LocalDateTime? {
        val lastRequestSerialised =
            localDataManager.getObject("keyLastRequestCallbackDate", String::class.java)
        return lastRequestSerialised?.let { LocalDateTime.parse(it) }
    }

    /**
     * QA builds allow a new request 5 minutes after the last one, other builds only after two
     * business days. It must be strictly after: a request at 10:00 on a QA build is blocked until
     * just past 10:05.
     */
    private fun canSubmitNewRequest(lastDate: LocalDateTime): Boolean {
        val minAllowedDate = if (AnalyticsHelper.isQABuild()) {
            // By the minute for qa build
            lastDate.plusMinutes(5)
        } else {
            lastDate.plusBusinessDays(2)
        }
        return LocalDateTime.now().isAfter(minAllowedDate)
    }
}
