/*
 * Fetches insurer categories and a user's insurers through InsurerService, and adds or deletes
 * user insurers. Each public method switches to the injected dispatcher with withContext, then
 * calls a private helper that tags its request with a fixed label string. The fetch and add
 * helpers pass that label and a service-call lambda to executeDefaultRequest. The delete helper
 * checks the response itself. Add and delete send one request per id, one after another.
 */
package com.talveno.android.data.repositories.impl

import com.talveno.android.data.models.AddUserInsurerRequest
import com.talveno.android.data.models.ApiRequest
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.InsurerCategory
import com.talveno.android.data.models.UserInsurerModel
import com.talveno.android.data.repositories.BaseRepository
import com.talveno.android.data.repositories.InsurerRepository
import com.talveno.android.data.services.InsurerService
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The dispatcher defaults to Dispatchers.IO, and every public method runs on it.
 */
@Singleton
class InsurerRepositoryImpl @Inject constructor(
    private val insurerService: InsurerService,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : InsurerRepository, BaseRepository() {

    override suspend fun getInsurerList(): ApiResponse<List<InsurerCategory>> = withContext(dispatcher) {
        fetchInsurerCategoriesFromWebService()
    }

    override suspend fun getUserInsurers(): ApiResponse<List<UserInsurerModel>> = withContext(dispatcher) {
        fetchUserInsurersFromWebService()
    }

    /**
     * Each add call finishes before the next id is sent, and an empty list sends nothing. forEach
     * drops each returned response, so this function returns Unit.
     */
    override suspend fun addUserInsurers(newInsurersId: List<String>, userId: String) = withContext(dispatcher) {
        newInsurersId.forEach { insurerId ->
            addUserInsurersInWebService(insurerId, userId)
        }
    }

    /**
     * Ids are deleted in list order, one request each, and an empty list sends nothing.
     */
    override suspend fun deleteUserInsurer(userInsurersIdList: List<String>) = withContext(dispatcher) {
        userInsurersIdList.forEach { userInsurerId ->
            deleteUserInsurerInWebService(userInsurerId)
        }
    }

    private suspend fun fetchInsurerCategoriesFromWebService(): ApiResponse<List<InsurerCategory>> {
        val request = "GetInsurerCategoriesRequest"

        return executeDefaultRequest(request, {
            insurerService.getInsurerCategories()
        })
    }

    private suspend fun fetchUserInsurersFromWebService(): ApiResponse<List<UserInsurerModel>> {
        val request = "GetUserInsurersRequest"

        return executeDefaultRequest(request, {
            insurerService.getUserInsurers()
        })
    }

    private suspend fun addUserInsurersInWebService(insurerId: String, userId: String): ApiResponse<UserInsurerModel> {
        val request = "AddUserInsurerRequest"
        // The two ids form the request body, which is wrapped in ApiRequest before the call.
        val content = AddUserInsurerRequest(insurerId, userId)
        val apiRequest = ApiRequest<AddUserInsurerRequest>(content)

        return executeDefaultRequest(request, {
            insurerService.addUserInsurers(apiRequest)
        })
    }

    /**
     * This helper calls the service directly. A non-successful response goes to checkErrors, and
     * any thrown Exception goes to handleRequestException with the label prefixed by "Request: ".
     */
    private suspend fun deleteUserInsurerInWebService(userInsurerId: String) {
        val request = "DeleteUserInsurerRequest"

        try {
            val response = insurerService.deleteUserInsurer(userInsurerId)

            if (!response.isSuccessful) {
                checkErrors<Void?, Unit>(response, request)
            }
        } catch (e: Exception) {
            handleRequestException<Unit>(e, "Request: $request")
        }
    }

}
