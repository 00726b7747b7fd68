/*
 * Keeps the current user's invitations in one shared state flow and mirrors create, resend and
 * cancel calls into it. Readers call getUserInvitations, which may fetch the list and then returns
 * the shared flow. The three changing methods call the web service first. On success they patch
 * the cached list in place and emit it again. Every network call is wrapped so that an exception
 * is turned into an ApiResponse by handleRequestException instead of being thrown, and all work
 * runs on the injected dispatcher, IO by default.
 */
package com.talveno.android.data.repositories

import com.google.gson.JsonObject
import com.talveno.android.data.models.ApiRequest
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.CarerUser
import com.talveno.android.data.models.CreateInvitationRequest
import com.talveno.android.data.models.InvitationModel
import com.talveno.android.data.models.RelationshipType
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.data.models.UIInvitation
import com.talveno.android.data.services.InvitationService
import java.util.Date
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

@Singleton
class InvitationRepository @Inject constructor(
    private val invitationService: InvitationService,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : BaseRepository() {


    /**
     * Shared by every public method; it holds the latest list response and starts as a loading
     * response.
     */
    private val flowUserInvitations: MutableStateFlow<ApiResponse<List<InvitationModel>>> = MutableStateFlow(ApiResponse.loadingResponse())

    suspend fun getUserInvitations(shouldRefresh: Boolean = false): Flow<ApiResponse<List<InvitationModel>>> = withContext(dispatcher) {

        // A fetch starts when the caller forces a refresh, or when no load is in flight and the
        // current response is no longer fresh.
        if (shouldRefresh || (!flowUserInvitations.value.isLoading && !flowUserInvitations.value.isStillFreshResponse)) {
            // This launch runs inside the withContext scope, so the call returns only after the
            // fetch finishes and its result has been emitted.
            launch {
                flowUserInvitations.emit(getUserInvitationsFromWebService())
            }
        }

        flowUserInvitations
    }

    suspend fun sendInvitation(invitation: UIInvitation): ApiResponse<InvitationModel> = withContext(dispatcher) {
        sendInvitationToWebService(invitation).also { apiResponse ->
            apiResponse.data?.also { invitationModel ->
                Timber.d("Adding  the new created Invitation to flow list")
                (flowUserInvitations.value.data as? ArrayList<InvitationModel>)?.also { list->
                    invitationModel.apply {
                        // When the server returns no user, the relationship code and email from
                        // the UI request are copied in so the list entry can still show them.
                        if (user == null) {
                            type = invitation.relationship?.code
                            userEmail = invitation.email
                        }
                    }
                    list.add(invitationModel)
                    // Emits the same list instance inside a new success response.
                    flowUserInvitations.emit(ApiResponse.successResponse(list))
                }
            }
        }
    }

    suspend fun resendInvitation(invitation: UIInvitation) = withContext(dispatcher) {
        reSendInvitationToWebService(invitation).also { apiResponse ->
            apiResponse.data?.also { invitationModel ->
                Timber.d("Editing the invitation list")
                val invitations = flowUserInvitations.value.data
                (invitations?.firstOrNull  { it.invitationId == invitationModel.invitationId })?.also {
                    it.status = invitationModel.status
                    it.expiresAt = invitationModel.expiresAt
                }
                flowUserInvitations.emit(ApiResponse(data = flowUserInvitations.value.data, responseStatus = ResponseStatus.SUCCESS))
            }

        }
    }

    suspend fun cancelInvitation(invitation: UIInvitation) = withContext(dispatcher) {
        cancelInvitationToWebService(invitation).also { apiResponse ->
            apiResponse.data?.also { invitationModel ->
                val invitations = flowUserInvitations.value.data
                (invitations?.firstOrNull  { it.invitationId == invitationModel.invitationId })?.also {
                    it.status = invitationModel.status
                    it.cancelledAt = invitationModel.cancelledAt
                }
                flowUserInvitations.emit(ApiResponse(data = flowUserInvitations.value.data, responseStatus = ResponseStatus.SUCCESS))
            }

        }
    }


    private suspend fun getUserInvitationsFromWebService(): ApiResponse<List<InvitationModel>> {
        return try {
            // Always asks for the invitations of the literal id "me".
            processDefaultResponse(invitationService.getUserInvitations("me"), "GetUserInvitationsRequest")
        } catch (e: Exception) {
            handleRequestException(e, "Request: GetUserInvitationsRequest")
        }
    }


    private suspend fun sendInvitationToWebService(invitation: UIInvitation): ApiResponse<InvitationModel> {
        return try {
            // The body has access link type "carer" and one relationship entry; a missing
            // relationship code is sent as an empty string.
            val request = ApiRequest<CreateInvitationRequest>(
                CreateInvitationRequest(
                accessLinkType = "carer",
                user = CarerUser(
                    email = invitation.email,
                    accessorAccessLinks = listOf(
                    RelationshipType(
                        code = invitation.relationship?.code ?: ""
                    )
                )
            )))
            processDefaultResponse(invitationService.createInvitation(request), "CreateInvitationRequest")
        } catch (e: Exception) {
            handleRequestException(e, "Request: CreateInvitationRequest")
        }
    }


    private suspend fun reSendInvitationToWebService(invitation: UIInvitation): ApiResponse<InvitationModel> {
        return try {
            // Gson stores the null as a JSON null, so the body carries an explicit "linkId": null.
            // The invitation id goes in the call arguments, and an empty string is used when it is
            // null.
            val request = ApiRequest<JsonObject?>(JsonObject().apply {
                add("linkId", null)
            })
            processDefaultResponse(invitationService.resendInvitation(invitation.invitationId ?: "", request), "ResendInvitationRequest")
        } catch (e: Exception) {
            handleRequestException(e, "Request: ResendInvitationRequest")
        }
    }

    /**
     * Request body that carries only the cancellation time.
     */
    private data class CancelledRequest(
        val cancelledAt: Date
    )
    private suspend fun cancelInvitationToWebService(invitation: UIInvitation): ApiResponse<InvitationModel> {
        return try {
            // The cancellation time comes from the device clock at the moment of the call.
            val request = ApiRequest<Any>(CancelledRequest(Date()))
            processDefaultResponse(invitationService.cancelInvitation(invitation.invitationId?: "", request), "CancelInvitationRequest")
        } catch (e: Exception) {
            handleRequestException(e, "Request: CancelInvitationRequest")
        }
    }
}
