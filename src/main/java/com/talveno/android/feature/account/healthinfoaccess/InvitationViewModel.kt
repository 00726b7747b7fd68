/*
 * Keeps the state for inviting someone and forwards send, resend and cancel requests to
 * InvitationRepository. A draft invitation and an invitation picked for status viewing live in
 * separate LiveData fields, and an event field signals a new attempt. Request results aren't
 * stored; each request returns its own LiveData.
 */
package com.talveno.android.feature.account.healthinfoaccess

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.talveno.android.data.models.AccessLinkType
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.InvitationModel
import com.talveno.android.data.models.UIInvitation
import com.talveno.android.data.repositories.InvitationRepository
import com.talveno.android.utils.SingleLiveEvent
import javax.inject.Inject

class InvitationViewModel @Inject constructor(private val invitationRepository: InvitationRepository) : ViewModel() {

    private val liveInvitationAttempt = SingleLiveEvent<Unit>()
    private val liveInvitation = MutableLiveData<UIInvitation>()
    private val liveInvitationStatus = MutableLiveData<UIInvitation>()

    fun newInvitationAttempt(): LiveData<Unit> = liveInvitationAttempt

    fun setNewInvitationAttempt() {
        // Setting value must happen on the main thread, unlike the postValue calls below, which
        // are queued and applied later.
        liveInvitationAttempt.value = Unit
    }

    fun createInvitation(email: String, relationship: AccessLinkType) {
        // The draft has a null first field and status "pending"; because postValue is
        // asynchronous, getInvitation observers see it only after the main thread runs the post.
        liveInvitation.postValue(UIInvitation(null, email, relationship, "pending"))
    }

    fun getInvitation(): LiveData<UIInvitation> = liveInvitation

    fun clearInvitation() {
        // Observers of getInvitation must handle a null UIInvitation after this.
        liveInvitation.postValue(null)
    }

    fun viewInvitationStatus(): LiveData<UIInvitation> = liveInvitationStatus

    fun setViewInvitationStatus(invitation: UIInvitation) {
        liveInvitationStatus.postValue(invitation)
    }

    /**
     * Each call builds a new LiveData whose block runs the repository call once it has an active
     * observer, so callers should observe the returned object.
     */
    fun sendInvitation(invitation: UIInvitation): LiveData<ApiResponse<InvitationModel>> = liveData {
        emit(invitationRepository.sendInvitation(invitation))
    }

    fun resendInvitation(invitation: UIInvitation): LiveData<ApiResponse<InvitationModel>> = liveData {
        emit(invitationRepository.resendInvitation(invitation))
    }

    fun cancelInvitation(invitation: UIInvitation): LiveData<ApiResponse<InvitationModel>> = liveData {
        emit(invitationRepository.cancelInvitation(invitation))
    }
}
