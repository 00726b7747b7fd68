/*
 * Wraps the medication web service calls in suspend functions that run on an injected dispatcher
 * and turn each HTTP result or thrown exception into an ApiResponse through the BaseRepository
 * helpers. Medication icons are also cached through LocalDataManager under the key dbMedIcons. A
 * cached list is returned at once while a background coroutine refreshes it. When the server fails
 * or throws, a cached list still comes back as a success. Taking, searching and group lookups have
 * no cache and always go to the server.
 */
package com.talveno.android.data.repositories

import com.google.gson.reflect.TypeToken
import com.talveno.android.data.LocalDataManager
import com.talveno.android.data.models.ApiRequest
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.GroupMedicationModel
import com.talveno.android.data.models.MedicationIcon
import com.talveno.android.data.models.MedicationModel
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.data.models.TakeMedicationRequest
import com.talveno.android.data.models.TaskModel
import com.talveno.android.data.services.MedicationService
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * The dispatcher defaults to Dispatchers.IO; passing another one moves all network and cache work
 * of this repository onto it.
 */
@Singleton
class MedicationRepository @Inject constructor(
    private val medicationService: MedicationService,
    private val localDataManager: LocalDataManager,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : BaseRepository() {

    /**
     * Callers may call this from the main thread because the request runs on the dispatcher.
     */
    suspend fun takeMedication(takeMedicationRequest: TakeMedicationRequest) : ApiResponse<TaskModel> = withContext (dispatcher){
           return@withContext sendTakeMedicationRequest(takeMedicationRequest)
    }

    private suspend fun sendTakeMedicationRequest(takeMedicationRequest: TakeMedicationRequest) : ApiResponse<TaskModel> {
        return try {
            // The request body is wrapped in ApiRequest, while the task id goes to the service
            // separately as taskId.
            val request = ApiRequest(takeMedicationRequest)
            return processDefaultResponse(medicationService.medicationTaken(taskId = takeMedicationRequest.taskId, request = request), "SendTakeMedicationRequest")
        } catch (e: Exception) {
            // Exceptions are not rethrown; handleRequestException turns them into an ApiResponse
            // tagged with this label.
            return handleRequestException<TaskModel>(e, "Request: Send Take Medication")
        }
    }

    /**
     * The return type is inferred from the private helper as ApiResponse<List<MedicationModel>>,
     * and the same holds for group medications below.
     */
    suspend fun searchMedication(medQuery: String) = withContext (dispatcher) {
            return@withContext searchMedicationInServer(medQuery)
    }

    suspend fun getGroupMedications(groupId: String) = withContext (dispatcher) {
         return@withContext getGroupMedicationsFromWebService(groupId)
    }

    private suspend fun searchMedicationInServer(medQuery: String) : ApiResponse<List<MedicationModel>> {
        return try {
            return processDefaultResponse(medicationService.searchMedication(searchName = medQuery), "SearchMedicationsRequest")
        } catch (e: Exception) {
            return handleRequestException<List<MedicationModel>>(e, "Request: Search Medication")
        }
    }

    suspend fun getMedicationIcons() : ApiResponse<List<MedicationIcon>> = withContext(dispatcher) {
            // TypeToken keeps the generic List<MedicationIcon> type at runtime, so
            // LocalDataManager can rebuild the list and not a raw collection.
            val listType = object : TypeToken<List<MedicationIcon>>() {}.type
            val localIcons = localDataManager.getObject<List<MedicationIcon>>("dbMedIcons",listType)
            if(localIcons != null){
                Timber.d("Getting Local MedIcons")
                // Serve the cached icons right away and refresh the cache in the background
                CoroutineScope(dispatcher).launch {  getMedicationIconsFromWebService() }
                return@withContext ApiResponse.successResponse(localIcons)
            }
            return@withContext getMedicationIconsFromWebService()
    }

    private suspend fun getMedicationIconsFromWebService() =
        try {
            var apiresponse = medicationService.getMedicationIcons()
            if (apiresponse.isSuccessful) {
                // The body is marked SUCCESS before it is returned; only its data list is written
                // to the cache.
                apiresponse.body()?.responseStatus = ResponseStatus.SUCCESS
                apiresponse.body()?.data?.let{
                    localDataManager.saveObject("dbMedIcons",it)
                }
                // A successful response with no body throws here, and the catch below handles it
                // like any other exception.
                apiresponse.body()!!
            } else {
                if(localDataManager.containsObject("dbMedIcons")){
                    // The result of checkErrors is dropped, and the cached list is returned as a
                    // success instead of the error.
                    checkErrors<ApiResponse<List<MedicationIcon>>, List<MedicationIcon>>(apiresponse, "ListMedicationIconsRequest", true)
                    Timber.d("Getting Local MedIcons")
                    val listType = object : TypeToken<List<MedicationIcon>>() {}.type
                    val localIcons = localDataManager.getObject<List<MedicationIcon>>("dbMedIcons",listType)
                    ApiResponse.successResponse(localIcons)
                }
                else {
                    checkErrors(apiresponse, "ListMedicationIconsRequest")
                }
            }
        } catch (e: Exception) {
            if(localDataManager.containsObject("dbMedIcons")){
                // As with checkErrors above, the error response is dropped in favour of the cached
                // icons.
                handleRequestException<List<MedicationIcon>>(e, "Request: Get Medication Icons")
                val listType = object : TypeToken<List<MedicationIcon>>() {}.type
                val localIcons = localDataManager.getObject<List<MedicationIcon>>("dbMedIcons",listType)
                ApiResponse.successResponse(localIcons)
            }
            else {
                handleRequestException(e, "Request: Get Medication Icons")
            }
        }


    private suspend fun getGroupMedicationsFromWebService(groupId: String) : ApiResponse<List<GroupMedicationModel>> {
        return try {
            // Group medications go straight to the server with no cache fallback.
            return processDefaultResponse(medicationService.getGroupMedications(groupId = groupId), "GetGroupMedicationsRequest")

        } catch (e: Exception) {
            return handleRequestException<List<GroupMedicationModel>>(e, "Request: getGroupMedications")
        }
    }

}
