package com.talveno.android.feature.account.sponsor

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.talveno.android.R
import com.talveno.android.data.LocalDataManager
import com.talveno.android.data.SystemResourceProvider
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.Group
import com.talveno.android.data.models.GroupMemberDetails
import com.talveno.android.data.models.GroupMembershipDetail
import com.talveno.android.data.models.GroupType
import com.talveno.android.data.models.SponsorModel
import com.talveno.android.data.repositories.GroupMembershipRepository
import com.talveno.android.data.repositories.TaskRepository
import com.talveno.android.data.repositories.UserRepository

import javax.inject.Inject

import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

import org.threeten.bp.LocalDate

import timber.log.Timber

class MySponsorViewModel @Inject constructor(private val userRepository: UserRepository,
                                             val groupMembershipRepository: GroupMembershipRepository,
                                             private val taskRepository: TaskRepository,
                                             private val localDataManager: LocalDataManager,
                                             private val resourceProvider: SystemResourceProvider
) : ViewModel() {

    private var sponsorLV: MutableLiveData<ApiResponse<SponsorModel>>? = null


    /**
     * This will hit the server to get the /me group affiliate membership object
     */
    fun getMySponsor(memberDetailId: String? = null, shouldRefresh: Boolean = false): LiveData<ApiResponse<SponsorModel>> {

        // A refresh swaps in a new LiveData, so observers of the previous instance receive no
        // further values from this call.
        if (sponsorLV == null || shouldRefresh) {

            sponsorLV = MutableLiveData()

            viewModelScope.launch {

                // check to see if the user is free or not *before* getting other details
                val user = userRepository.getUserWithBehaviours(false).value.data
                // A null user is not treated as free and falls through to the membership lookup.
                if (user != null && user.isFreeUser) {

                    // Free users get isPremium = false without any membership request.
                    val result = ApiResponse.successResponse(SponsorModel(isPremium = false))
                    // Each post reads sponsorLV when it runs, so it lands in whichever LiveData
                    // the field holds at that moment.
                    sponsorLV?.postValue(result)

                    // this is the early return
                    return@launch
                }

                // getting group membership details
                // this will likely kick off a sync, but we just want the result...
                val membershipResponse = groupMembershipRepository.getGroupsMembership("me", true)
                        .firstOrNull { it.isLoading.not() }

                // if we don't have a return, that means flow's weird
                if (membershipResponse == null) {
                    sponsorLV?.postValue(getDefaultErrorResponse())
                    return@launch
                }

                // check to see if data returned is good
                if (membershipResponse.isSuccess.not()) {
                    // The server's message and status are passed through with no body, rather than
                    // the generic error.
                    val result = ApiResponse<SponsorModel>(data = null,
                            message = membershipResponse.message,
                            responseStatus = membershipResponse.responseStatus)
                    sponsorLV?.postValue(result)
                    return@launch
                }

                // if the data returned is good, but we don't have the right list of groups?
                val groupAffiliate = membershipResponse.data?.firstOrNull { it.type == GroupType.AFFILIATE }
                // A successful response with no AFFILIATE group is still reported as the generic
                // error.
                if (groupAffiliate == null) {
                    sponsorLV?.postValue(getDefaultErrorResponse())
                    return@launch
                }

                // let's sync the HCP message and logo if needed...
                checkWelcomeMessage(groupAffiliate)
                // The stored welcome message and logo are updated before member details load, so
                // they change even if the rest yields no details.
                checkLogo(groupAffiliate)

                // now, get the member details so we can return it as extra
                var memberDetailsList: List<GroupMemberDetails>? = membershipResponse.data
                        ?.flatMap { it.memberDetails.orEmpty() }

                // if there's a specific detail id, filter them...
                if (memberDetailId != null) {
                    // If no detail matches the id, the list becomes empty and the details lookup
                    // below is skipped.
                    memberDetailsList = memberDetailsList?.filter { it -> it.groupMemberDetailId == memberDetailId }
                }

                // map detail details & group membership details
                val mappedArray = mutableListOf<Pair<GroupMemberDetails, GroupMembershipDetail?>>()
                // Member details are only fetched when at least one member detail exists.
                if (memberDetailsList.orEmpty().isNotEmpty()) {
                    val groupMembershipMembers = groupMembershipRepository.getGroupMembershipDetails(shouldRefresh)

                    // return pairs because we want to find member details corresponding to group membership details
                    memberDetailsList?.forEach { memberDetails ->
                        var membershipDetails = groupMembershipMembers.data?.firstOrNull {
                            it.groupMemberDetailId == memberDetails.groupMemberDetailId
                        }
                        // The second element is null when no membership detail shares this
                        // groupMemberDetailId.
                        mappedArray.add(Pair(memberDetails, membershipDetails))
                    }
                }

                // now that we have EVERYTHING... send result!
                val sponsorModel = SponsorModel(
                        name = groupAffiliate.displayName ?: groupAffiliate.name,
                        logo = groupAffiliate.logo,
                        disclosureMessage = groupAffiliate.disclosureMessage,
                        programDescription = groupAffiliate.programDescription,
                        memberDetails = mappedArray,
                        isPremium = true
                )
                val result = ApiResponse.successResponse(sponsorModel)
                sponsorLV?.postValue(result)
            }
        }
        // Never null here, because the branch above assigns it whenever it was null.
        return sponsorLV!!
    }

    /**
     * adds, updates or deletes each member detail value; blank values are deleted
     */
    fun submitNewMemberDetailValues(newValues: List<Pair<String, String>>): LiveData<ApiResponse<Unit>> {
        val apiResponse = MutableLiveData<ApiResponse<Unit>>()

        viewModelScope.launch {

            var failure: ApiResponse<*>? = null
            // Values are handled one at a time, in list order.
            newValues.forEach {

                Timber.w("Trying to add/delete/update $it")

                // check to see if detail exists
                val id = sponsorLV?.value?.data?.memberDetails
                        ?.firstOrNull { entry -> it.first == entry.first.groupMemberDetailId }
                        ?.second
                        ?.groupMembershipDetailId
                Timber.w("Current id: $id")

                if (it.second.isBlank()) {
                    // A value that was never stored has no id, so its delete is not counted.
                    val response = groupMembershipRepository.deleteGroupMembershipDetail(id)
                    if (failure == null && id != null && !response.isSuccess) failure = response
                } else {
                    val response = groupMembershipRepository.setGroupMembershipDetail(id, it.first, it.second)
                    if (failure == null && !response.isSuccess) failure = response
                }
            }
            // Posted once, after every value has been handled: the first failed save, else success.
            apiResponse.postValue(failure?.let { ApiResponse.errorResponse<Unit>(it.message) } ?: ApiResponse.successResponse(Unit))
        }
        return apiResponse
    }

    /**
     * go through a full sync
     */
    fun doFullSync(): LiveData<Unit> {
        val result = MutableLiveData<Unit>()

        viewModelScope.launch {

            // get tasks from next 2 weeks
            val today = LocalDate.now().toString()
            // The range runs from today through 14 days later, both as ISO yyyy-MM-dd strings, so
            // a Monday gives the Monday two weeks on.
            val twoWeeksLater = LocalDate.now().plusDays(14).toString()
            taskRepository.getTasks(null, today, twoWeeksLater)

            // waterfall the data calls... straightforward
            userRepository.getUserWithBehaviours(freshGet = true)
                .firstOrNull { it.isLoading.not() }
                ?.let {
                    Timber.w("Got a user from this collect: ${it.data}")
                    if (it.data?.isFreeUser == true) {
                        localDataManager.saveObject("keyIsFreeVersion", true)
                    } else {
                        // The flag is cleared when the user is null or not free, so a user who has
                        // upgraded loses the free state.
                        localDataManager.removeObject("keyIsFreeVersion")
                    }
                }

            groupMembershipRepository.getGroupsMembership("me", true)
                .firstOrNull { it.isLoading.not() }
                ?.let {
                    it.data?.firstOrNull { it.type == GroupType.AFFILIATE }
                        ?.let {
                            checkWelcomeMessage(it)
                            checkLogo(it)
                        }
                }

            // Posted even when a flow ended without a non-loading value or no affiliate group was
            // found.
            result.postValue(Unit)
        }
        return result
    }

    /**
     * Generic so the same localized error can stand in for any response type.
     */
    private fun <T> getDefaultErrorResponse() : ApiResponse<T> {
        return ApiResponse.errorResponse(resourceProvider.getString(R.string.generic_error))
    }

    // small helper to make sure crappy "" don't get saved
    private fun checkWelcomeMessage(groupAffiliate: Group) {
        // Only non-blank text is saved. Null or blank removes any earlier value so a stale message
        // isn't kept.
        if (!groupAffiliate.signUpMessage.isNullOrBlank()) {
            localDataManager.saveObject("keyWelcomeMessage", groupAffiliate.signUpMessage)
        } else if (localDataManager.containsObject("keyWelcomeMessage")) {
            localDataManager.removeObject("keyWelcomeMessage")
        }
    }

    // small helper to make sure crappy "" don't get saved
    private fun checkLogo(groupAffiliate: Group) {
        // Same rule as the welcome message: a null or blank logo clears the stored one.
        if (!groupAffiliate.logo.isNullOrBlank()) {
            localDataManager.saveObject("keyPoweredLogo", groupAffiliate.logo)
        } else if (localDataManager.containsObject("keyPoweredLogo")) {
            localDataManager.removeObject("keyPoweredLogo")
        }
    }
}
