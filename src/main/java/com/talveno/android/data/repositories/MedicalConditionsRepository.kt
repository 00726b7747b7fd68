/*
 * Fetches the medical condition categories and the user's medical conditions from
 * MedicalConditionsService, and adds or deletes user conditions, running each public call on the
 * injected dispatcher. The category list is kept in an in-memory cache that is reused while fresh
 * and is also saved through LocalDataManager, while user conditions are requested anew on every
 * call. Add and delete read the access token once per call, then send one request per given id.
 * Private helpers turn HTTP responses and exceptions into results through BaseRepository's
 * checkErrors, processDefaultResponse and handleRequestException.
 */
package com.talveno.android.data.repositories

import com.talveno.android.data.LocalDataManager
import com.talveno.android.data.PerxCredentialsManager
import com.talveno.android.data.models.ApiRequest
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.MedicalCondtionCategory
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.data.models.UserMedicalConditionModel
import com.talveno.android.data.services.MedicalConditionsService
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class MedicalConditionsRepository @Inject constructor(
    private val medicalConditionsService: MedicalConditionsService,
    private val localDataManger: LocalDataManager,
    private val secureCredentialsManager: PerxCredentialsManager,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : BaseRepository() {
    /**
     * Holds the last successful category response and is set only by
     * fetchMedicalConditionsFromWebService, so a failed fetch leaves an older entry in place.
     */
    private var medConditionCache: ApiResponse<List<MedicalCondtionCategory>>? = null

    suspend fun getMedicalConditionsList() = withContext(dispatcher) {
        when {
            // A missing or stale cache entry falls through to a network fetch, and a fresh one is
            // returned without any request.
            medConditionCache != null && medConditionCache!!.isStillFreshResponse -> {
                medConditionCache!!
            }
            else ->{
                fetchMedicalConditionsFromWebService()
            }
        }
    }

    suspend fun getUserMedicalConditionList() = withContext(dispatcher) {
        fetchUserMedicalConditionsFromWebService()
    }


    /**
     * An empty id list sends no request and returns the initial success response, whose data is
     * null.
     */
    suspend fun addUserMedicalCondition(medicalConditionIdList: List<String>) = withContext(dispatcher) {
        val bearerToken = "Bearer ${secureCredentialsManager.getAccesTokenSynchronously()}"
        // The first failed response is returned, otherwise the response of the last added condition
        var response: ApiResponse<UserMedicalConditionModel> = ApiResponse.successResponse(null)
        // A failed request does not stop the loop, and its error is kept over later results.
        for (medicalConditionId in medicalConditionIdList) {
            val result = addUserMedicalConditionInWebService(bearerToken,medicalConditionId = medicalConditionId)
            if (response.responseStatus == ResponseStatus.SUCCESS) response = result
        }
        response
    }

    /**
     * An empty id list sends no request and returns true.
     */
    suspend fun deleteUserMedicalCondition(userMedicalConditionIdList: List<String>) = withContext(dispatcher) {
        val bearerToken = "Bearer ${secureCredentialsManager.getAccesTokenSynchronously()}"
        // Each deletion is independent; the result is false if any of them failed.
        var allDeleted = true
        for (userMedicalConditionID in userMedicalConditionIdList) {
            if (!deleteUserMedicalConditionInWebService(bearerToken,userMedicalConditionId = userMedicalConditionID)) allDeleted = false
        }
        allDeleted
    }

    private suspend fun fetchMedicalConditionsFromWebService() : ApiResponse<List<MedicalCondtionCategory>>{
        return try {
            val response = medicalConditionsService.getMedicalConditions()
            if (response.isSuccessful) {
                // A null body or null data throws here, and the catch below turns that into the
                // handleRequestException result instead of a crash.
                val body = response.body()!!
                body.responseStatus = ResponseStatus.SUCCESS
                // The body is saved under the "medicalConditions" key before it becomes the
                // in-memory cache, so both hold the same successful data.
                localDataManger.saveObject("medicalConditions",body.data!!)
                medConditionCache = body
                // The cache lifetime is set on every successful fetch, which restarts freshness
                // for the next getMedicalConditionsList call.
                medConditionCache!!.cacheTime = 30
                body
            } else {
                checkErrors(response,"ListMedicalConditionsRequest")
            }
        }catch (e: Exception) {
            handleRequestException(e, "Request: Get Medical Conditions")
        }
    }


    /**
     * No bearer token is passed here, unlike the add and delete requests.
     */
    private suspend fun fetchUserMedicalConditionsFromWebService() : ApiResponse<List<UserMedicalConditionModel>> {
        return try {
            val response = medicalConditionsService.getUserMedicalConditions()
            processDefaultResponse(response,"UserMedicalConditionsRequest")
        } catch (e: Exception) {
            handleRequestException(e, "Request: Get User Medical Conditions")
        }
    }

    private suspend fun addUserMedicalConditionInWebService (bearerToken:String,medicalConditionId: String) : ApiResponse<UserMedicalConditionModel> {
        return try {
            val userMedicalCondition = UserMedicalConditionModel(null, medicalConditionId, "me", null)
            val request : ApiRequest<UserMedicalConditionModel> = ApiRequest(userMedicalCondition)
            val response = medicalConditionsService.addUserMedicalCondition(bearerToken,request)
            processDefaultResponse(response,"AddUserMedicalConditionsRequest")
        } catch (e: Exception) {
            handleRequestException(e, "Request: Update User Medical Condition")
        }
    }

    private suspend fun deleteUserMedicalConditionInWebService (bearerToken:String,userMedicalConditionId: String): Boolean {
        return try {
            val response = medicalConditionsService.deleteUserMedicalCondition(bearerToken,userMedicalConditionId)
            // checkErrors is called only to report the failure, and its return value is discarded
            // because this method reports only success or failure.
            if (!response.isSuccessful)
                checkErrors<Void, Unit>(response,"DeleteUserMedicalConditionsRequest")
            response.isSuccessful
        } catch (e: Exception) {
            // The exception is reported through the shared handler, and its result is dropped in
            // favor of false, so the caller's allDeleted becomes false.
            handleRequestException<Unit>(e, "Request: Delete User Medical Condition")
            false
        }
    }
    
}
