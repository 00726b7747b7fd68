/*
 * Builds the health-information access list and the pending-invitation list for the account
 * screen, exposing both as LiveData. Groups, consents, client config and invitations load lazily
 * as LiveData sources, and nested addSource calls make the combining functions run only after the
 * earlier sources have emitted. Access link types in the client config are matched by code to
 * label each entry. The screen stores a selected entry in liveGroupToConsentAccess, and
 * acceptGroupAccessRequest reads that entry, so a selection has to be set before accepting. Revoke
 * and accept each return a new one-shot LiveData.
 */
package com.talveno.android.feature.account.healthinfoaccess

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope

import com.google.gson.GsonBuilder
import com.talveno.android.data.models.AccessLinkModel
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.ClientConfig
import com.talveno.android.data.models.Group
import com.talveno.android.data.models.InvitationModel
import com.talveno.android.data.models.UIGroupAccessLink
import com.talveno.android.data.models.UIInvitation
import com.talveno.android.data.repositories.ClientConfigRepository
import com.talveno.android.data.repositories.GroupMembershipRepository
import com.talveno.android.data.repositories.InvitationRepository
import com.talveno.android.data.repositories.LegalConsentRepository

import javax.inject.Inject

import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch

import timber.log.Timber

class HealthInfoAccessControlViewModel @Inject constructor(
    private val legalConsentRepository: LegalConsentRepository,
    private val groupMembershipRepository: GroupMembershipRepository,
    invitationRepository: InvitationRepository,
    configRepository:
    ClientConfigRepository) :
    ViewModel() {

    /**
     * These four sources stay null until their getter first runs; after that the same instances
     * are returned.
     */
    private var liveAccesLinkConsents: LiveData<ApiResponse<List<AccessLinkModel>>>? = null
    private var liveGroups: MutableLiveData<ApiResponse<List<Group>>>? = null
    private var liveInvitations: LiveData<ApiResponse<List<UIInvitation>>>? = null
    private var liveMediator: MediatorLiveData<ApiResponse<List<UIGroupAccessLink>>>? = null
    private val liveGroupToConsentAccess = MutableLiveData<UIGroupAccessLink>()
    /**
     * The block runs once it gains an active observer, which here is the mediator built in
     * getUserInvitations; other methods only read its latest value.
     */
    private val clientConfig: LiveData<ApiResponse<ClientConfig>> = liveData {
        emit(configRepository.getClientConfig())
    }
    /**
     * Loading states are dropped, so observers see only finished responses; emitSource keeps
     * forwarding later emissions of the flow.
     */
    private val liveUserInvitations: LiveData<ApiResponse<List<InvitationModel>>> = liveData {
        emitSource(invitationRepository.getUserInvitations(true).filter { !it.isLoading }.asLiveData())
    }

    /**
     * Returns the same mediator on every call after the first, so the wiring below is set up only
     * once.
     */
    fun getHealthProvidersWithAccessRequest(): LiveData<ApiResponse<List<UIGroupAccessLink>>>? {
        if (liveMediator == null) {
            liveMediator = MediatorLiveData()
            liveGroups = MutableLiveData()
            viewModelScope.launch {
                // Filtering out loading states lets updateMediator treat any non-null value as a
                // finished success or failure.
                groupMembershipRepository.getGroupsMembership("me", false).filter { !it.isLoading }
                    .collect { liveGroups?.postValue(it) }
            }
            // A single fetch, started when this LiveData first gets an observer.
            liveAccesLinkConsents = liveData {
                emit(legalConsentRepository.getAccessLinksConsents())
            }
            // Sources are chained so that the mediator is only rebuilt once groups and consents are known
            liveMediator?.addSource(liveGroups!!) {
                liveMediator?.addSource(liveAccesLinkConsents!!) {
                    // Only this innermost observer calls updateMediator; the outer observers only
                    // attach the next source.
                    liveMediator?.addSource(liveUserInvitations) { updateMediator() }
                }
            }
        }
        return liveMediator
    }

    /**
     * Invitations are attached only after client config emits, so transformInvitations can look up
     * access link types.
     */
    fun getUserInvitations(): LiveData<ApiResponse<List<UIInvitation>>>? {
        if (liveInvitations == null) {
            liveInvitations = MediatorLiveData()
            (liveInvitations as? MediatorLiveData<ApiResponse<List<UIInvitation>>>)
                ?.addSource(clientConfig) {
                    (liveInvitations as? MediatorLiveData<ApiResponse<List<UIInvitation>>>)
                        ?.addSource(liveUserInvitations) {
                            transformInvitations(it)
                        }
                }
        }
        return liveInvitations
    }

    /**
     * Keeps invitations that are neither complete nor cancelled and always posts a success
     * response; a response with null data yields an empty list. For example, three invitations
     * where one is complete and one is cancelled produce a single UIInvitation.
     */
    internal fun transformInvitations(invitationsResponse: ApiResponse<List<InvitationModel>>) {
        val invitationsPendingForSignup = mutableListOf<UIInvitation>()
        Timber.w("List of invitations: ")
        Timber.w(GsonBuilder().setPrettyPrinting().create().toJson(invitationsResponse.data))
        invitationsResponse.data?.filter { !it.isComplete && !it.isCancelled }
            ?.forEach { invitation ->
                val type =
                    clientConfig.value?.data?.accessLinkTypes?.firstOrNull {
                        // The invitation's own type is used only when the user, its link list or
                        // its first link type is missing.
                        it.code == (invitation.user?.accessorAccessLinks?.firstOrNull()?.type
                            ?: invitation.type)
                    }
                invitationsPendingForSignup.add(
                    UIInvitation(
                        invitationId = invitation.invitationId,
                        email = invitation.user?.email ?: invitation.userEmail ?: "",
                        relationship = type,
                        status = invitation.status))
            }

        (liveInvitations as? MediatorLiveData<ApiResponse<List<UIInvitation>>>)
            ?.postValue(
                ApiResponse.successResponse(
                    invitationsPendingForSignup
                )
            )
    }

    /**
     * Exposes the mutable backing field itself, so callers can also write to it directly.
     */
    val groupToConsentAccess: MutableLiveData<UIGroupAccessLink>
        get() = liveGroupToConsentAccess

    fun setGroupToConsentAccess(groupToConsentAccess: UIGroupAccessLink?) {
        // setValue must be called on the main thread; passing null clears the selection.
        liveGroupToConsentAccess.value = groupToConsentAccess
    }

    /**
     * Builds an unconsented entry with no access link id. The type is null if client config has
     * not loaded yet, and postValue lets this run off the main thread.
     */
    fun setRawGroupToConsentAccess(group: Group) {
        val type =
            clientConfig.value?.data?.accessLinkTypes?.firstOrNull { it.code == "perx_sponsor" }
        Timber.w("Transforming group $group")
        val uigroup = UIGroupAccessLink(
            groupId = group.groupId,
            name = group.name,
            displayName = group.displayName,
            logo = group.logo,
            consentMessage = group.consentMessage,
            consented = false,
            accessLinkId = null,
            accessLinkType = type)
        Timber.w("UIGROUP: $uigroup")
        liveGroupToConsentAccess.postValue(uigroup)
    }

    /**
     * The request runs only when the returned LiveData is observed; a null accessLinkId is passed
     * through unchanged.
     */
    fun revokeHealthInfoAccess(groupToRevoke: UIGroupAccessLink): LiveData<ApiResponse<AccessLinkModel>> {
        return liveData {
            emit(legalConsentRepository.revokeHealthInfoAccess(groupToRevoke.accessLinkId))
        }
    }

    /**
     * The selection is read when the block runs, at first observation, not when this method is
     * called; a missing groupId becomes an empty string.
     */
    fun acceptGroupAccessRequest(): LiveData<ApiResponse<AccessLinkModel>> {
        return liveData {
            emit(legalConsentRepository.acceptGroupAccessLink(
                liveGroupToConsentAccess.value?.accessLinkId,
                liveGroupToConsentAccess.value?.groupId ?: ""
            ))
        }
    }

    // Combines groups, their consents and completed invitations into one list
    internal fun updateMediator() {
        // Waits until both groups and consents hold values; if invitations are still null, the
        // list simply has no invitation rows.
        if (liveGroups?.value != null && liveAccesLinkConsents?.value != null) {
            if (liveGroups?.value?.isSuccess == true) {
                val groupList = mutableListOf<UIGroupAccessLink>()
                val type =
                    clientConfig.value?.data?.accessLinkTypes?.firstOrNull { it.code == "perx_sponsor" }
                // Only groups that can view health information are listed, and
                // needsHealthInformationAccess marks them as mandatory.
                liveGroups?.value?.data
                    ?.filter { it.canViewHealthInformation }?.forEach { group ->
                        kotlin.run {
                            groupList
                                .add(
                                    UIGroupAccessLink(
                                        groupId = group.groupId,
                                        name = group.name,
                                        displayName = group.displayName,
                                        logo = group.logo,
                                        consentMessage = group.consentMessage,
                                        consented = false,
                                        accessLinkId = null,
                                        accessLinkType = type,
                                        isMandatory = group.needsHealthInformationAccess))
                        }
                    }
                // Entries are updated in place from the first consent whose accessorGroupId
                // matches; groups with no consent keep consented false and a null accessLinkId.
                groupList.forEach { group ->
                    kotlin.run {
                        val consent =
                            liveAccesLinkConsents?.value?.data?.firstOrNull { it.accessorGroupId == group.groupId }
                        if (consent != null) {
                            group.consented = consent.consenterApproved
                            group.accessLinkId = consent.accessLinkId
                        }
                    }
                }

                // Completed invitations are appended after the groups as person rows with a null
                // groupId, taking consent state from the user's first accessor link. For example,
                // two groups and one completed invitation give three rows, with the groups first.
                liveUserInvitations.value?.data?.filter { it.isComplete }?.forEach { invitation ->
                    kotlin.run {
                        val type =
                            clientConfig.value?.data?.accessLinkTypes?.firstOrNull {
                                it.code == invitation.user?.accessorAccessLinks?.firstOrNull()?.type
                            }
                        groupList
                            .add(
                                UIGroupAccessLink(
                                    groupId = null,
                                    name = invitation.user?.email,
                                    displayName = if (invitation.user?.hasFullName() == true) invitation.user.fullName else invitation.user?.email,
                                    logo = null,
                                    consentMessage = null,
                                    consented = invitation.user?.accessorAccessLinks?.firstOrNull()?.consenterApproved
                                        ?: false,
                                    accessLinkId = invitation.user?.accessorAccessLinks?.firstOrNull()?.accessLinkId,
                                    accessLinkType = type,
                                    user = invitation.user))
                    }
                }
                liveMediator?.postValue(ApiResponse.successResponse(groupList))
            } else {
                // On failure, posts no data, copying the message and status from the groups
                // response.
                liveMediator?.postValue(
                    ApiResponse(
                        null,
                        liveGroups?.value?.message,
                        liveGroups?.value?.responseStatus!!))
            }
        }
    }
}
