/*
 * Fetches and accepts legal consents, and creates, accepts or revokes access links, through
 * LegalConsentService. Each public suspend method switches to the injected dispatcher with
 * withContext, then calls a private helper. The helper builds any ApiRequest body and hands a
 * label plus a service-call lambda to BaseRepository.executeDefaultRequest. The class keeps no
 * mutable state of its own, only the service and the dispatcher, so calls need no particular
 * order.
 */
package com.talveno.android.data.repositories.impl

import com.talveno.android.data.models.AccessLinkModel
import com.talveno.android.data.models.ApiRequest
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.LegalConsentModel
import com.talveno.android.data.models.UserLegalConsent
import com.talveno.android.data.repositories.BaseRepository
import com.talveno.android.data.repositories.LegalConsentRepository
import com.talveno.android.data.services.LegalConsentService
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Because every public method wraps its work in withContext(dispatcher), swapping the dispatcher,
 * for example for a test one, moves all service calls with it.
 */
@Singleton
class LegalConsentRepositoryImpl @Inject constructor(
        private val legalConsentService: LegalConsentService,
        private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : BaseRepository(), LegalConsentRepository {
    override suspend fun getLegalConsent(legalConsentId: String): ApiResponse<LegalConsentModel> {

        return withContext(dispatcher) {
            getLegalConsentFromWebService(legalConsentId)
        }

    }

    override suspend fun getAccessLinksConsents(): ApiResponse<List<AccessLinkModel>> {

        return withContext(dispatcher) {
            getAccessLinksConsentsFromWebService()
        }

    }

    override suspend fun acceptGroupAccessLink(accessLinkId: String?, groupId: String?): ApiResponse<AccessLinkModel> {

        return withContext(dispatcher) {
            // Without an existing link a new one is created for the group; otherwise its consent is updated
            if (accessLinkId == null) {
                acceptGroupAccessLinkInWebService(groupId)
            } else {
                updateGroupAccessConsentInWebService(accessLinkId, true)
            }
        }

    }

    /**
     * Revoking reuses the update path that acceptGroupAccessLink takes for an existing link, with
     * the consent flag set to false.
     */
    override suspend fun revokeHealthInfoAccess(accessLinkId: String?): ApiResponse<AccessLinkModel> {

        return withContext(dispatcher) {
            // A null accessLinkId is sent as an empty string rather than skipping the call, so the
            // update request still goes out with consenterApproved false.
            updateGroupAccessConsentInWebService(accessLinkId ?: "", false)
        }

    }

    override suspend fun acceptLegalConsent(legalConsentId: String): ApiResponse<UserLegalConsent> {

        return withContext(dispatcher) {
            acceptLegalConsentInWebService(legalConsentId)
        }

    }

    private suspend fun getLegalConsentFromWebService(legalConsentId: String): ApiResponse<LegalConsentModel> {
        // The string label is passed alongside the lambda, and the service call itself runs inside
        // executeDefaultRequest.
        return executeDefaultRequest("GetLegalConsentRequest", {
            legalConsentService.getLegalConsent(legalConsentId)
        })
    }

    private suspend fun getAccessLinksConsentsFromWebService(): ApiResponse<List<AccessLinkModel>> {
        return executeDefaultRequest("GetAccessLinksRequest", {
            legalConsentService.getAccessLinksConsents()
        })
    }

    private suspend fun acceptGroupAccessLinkInWebService(groupId: String?): ApiResponse<AccessLinkModel> {
        // A new link carries an empty id, the given groupId (possibly null), the literal "me" as
        // its third argument, and consenterApproved true.
        val accessLinkRequest = ApiRequest(AccessLinkModel("", groupId, "me", consenterApproved = true))

        return executeDefaultRequest("AcceptAccessLink", {
            legalConsentService.acceptAccessLinkRequest(accessLinkRequest)
        })
    }

    private suspend fun updateGroupAccessConsentInWebService(accessLinkId: String, userConsent: Boolean): ApiResponse<AccessLinkModel> {
        // Only the id and the approval flag are set, with the other two fields null, and the same
        // accessLinkId is also passed to the service as its own argument.
        val accessLinkRequest = ApiRequest(AccessLinkModel(accessLinkId, null, null, consenterApproved = userConsent))

        return executeDefaultRequest("UpdateAccessLink", {
            legalConsentService.updateAccessLinkRequest(accessLinkId, accessLinkRequest)
        })
    }

    private suspend fun acceptLegalConsentInWebService(legalConsentId: String): ApiResponse<UserLegalConsent> {
        // The user is given as "me" instead of an explicit id.
        val acceptConsentRequest = ApiRequest(UserLegalConsent(userId = "me",
                legalConsentId = legalConsentId))

        return executeDefaultRequest("AcceptTerms", {
            legalConsentService.acceptLegalConsent(acceptConsentRequest)
        })
    }
}
