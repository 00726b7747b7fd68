/*
 * Wraps the Retrofit calls of ClinicalMeasurementService into ApiResponse values and keeps
 * clinical results cached in ClinicalResultDao. Each public suspend method switches to the
 * injected dispatcher (Dispatchers.IO unless another is given) and delegates to a private or
 * internal helper. Each helper calls the service, marks a successful body with
 * ResponseStatus.SUCCESS, and returns non-successful responses through checkErrors and thrown
 * exceptions through handleRequestException. Fetching user measurements and adding results write
 * results into the DAO, and getClinicalResult reads the DAO before the network. Calls that change
 * user measurements send a bearer token read synchronously from the credentials manager, and the
 * batch method runs its erase, add and edit groups concurrently.
 */
package com.talveno.android.data.repositories

import com.google.gson.GsonBuilder
import com.talveno.android.R
import com.talveno.android.TalveNoApplication
import com.talveno.android.data.PerxCredentialsManager
import com.talveno.android.data.db.ClinicalResultDao
import com.talveno.android.data.models.ApiRequest
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.ClinicalCategoryModel
import com.talveno.android.data.models.ClinicalMeasurementModel
import com.talveno.android.data.models.ClinicalResultModel
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.data.models.UserClinicalMeasurementModel
import com.talveno.android.data.services.ClinicalMeasurementService
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext

/**
 * Repository class for user's clinical measurement data and Clinical measurement data ( like reference data).
 * For implementation it uses a REST API service implemented with Retrofit ([ClinicalMeasurementService])
 */
@Singleton
class ClinicalMeasurementRepository @Inject constructor(
    private val clinicalMeasurementService: ClinicalMeasurementService,
    private val clinicalResultDao: ClinicalResultDao,
    private val secureCredentialsManager: PerxCredentialsManager,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO) : BaseRepository() {


    /**
     * Gets a list of user's clinical measurements
     */
    suspend fun getUserClinicalMeasurements(resultLimit: Int): ApiResponse<List<UserClinicalMeasurementModel>> = withContext(dispatcher) {
        // The helper also stores every clinical result in the response in the local database
        // before returning.
        fetchUserClinicalMeasurementsFromWebService(resultLimit)
    }

    /**
     * Gets a user's clinical measurement with a page of its clinical results
     */
    suspend fun getUserClinicalMeasurement(clinicalMeasurementId:String, limitClinicalResults:Int, pageNumber: Int = 0): ApiResponse<List<UserClinicalMeasurementModel>> = withContext(dispatcher) {
        // pageNumber counts from 0, and the helper turns it into an offset of limitClinicalResults
        // * pageNumber.
        fetchUserClinicalMeasurementFromWebService(clinicalMeasurementId, limitClinicalResults, pageNumber)
    }

    /**
     * Reads only the local database, so it returns just the results cached by earlier fetches or
     * adds; forDate is passed to the DAO unchanged.
     */
    suspend fun getLocalMeasurementResults(clinicalMeasurementId:String, forDate:String):List<ClinicalResultModel> = withContext(dispatcher){
        clinicalResultDao.getClinicalResultsFromMeasurementIdAndDate(clinicalMeasurementId, forDate)
    }

    /**
     * Nothing is cached, so every call goes to the web service.
     */
    suspend fun getClinicalCategories(): ApiResponse<List<ClinicalCategoryModel>> = withContext(dispatcher){
        fetchClinicalCategoriesFromWebService()
    }

    suspend fun getClinicalMeasurement(clinicalMeasurementId: String): ApiResponse<ClinicalMeasurementModel> = withContext(dispatcher){
        fetchClinicalMeasurementFromWebService(clinicalMeasurementId)
    }

    /**
     * A null categoryId is passed to the service as it is.
     */
    suspend fun getClinicalMeasurements(categoryId: String?): ApiResponse<List<ClinicalMeasurementModel>> = withContext(dispatcher){
        fetchClinicalMeasurementsFromWebService(categoryId)
    }

    /**
     * Add an existing Clinical measurement to user measures
     */
    suspend fun addUserClinicalMeasurement(userClinicalMeasurementModel: UserClinicalMeasurementModel): ApiResponse<UserClinicalMeasurementModel> = withContext(dispatcher){
        // The token is read synchronously and rebuilt on every call, so a refreshed token is
        // picked up; the switch to the dispatcher keeps this read off the caller's thread.
        val bearerToken = "Bearer ${secureCredentialsManager.getAccesTokenSynchronously()}"
        addUserClinicalMeasurementInWebService(bearerToken, userClinicalMeasurementModel)
    }

    /**
     * Remove an existing Clinical measurement from user measures by it's ID
     */
    suspend fun removeUserClinicalMeasurement(userClinicalMeasurementId: String): ApiResponse<Void> = withContext(dispatcher){
        // Same token handling as addUserClinicalMeasurement.
        val bearerToken = "Bearer ${secureCredentialsManager.getAccesTokenSynchronously()}"
        removeUserClinicalMeasurementInWebService(bearerToken, userClinicalMeasurementId)
    }

    /**
     * Edits an existing Clinical measurement User measures
     */
    suspend fun updateUserClinicalMeasurement(userClinicalMeasurementModel: UserClinicalMeasurementModel): ApiResponse<UserClinicalMeasurementModel> = withContext(dispatcher){
        // The helper also sends a separate update for each child measurement of the model.
        val bearerToken = "Bearer ${secureCredentialsManager.getAccesTokenSynchronously()}"
        updateUserClinicalMeasurementInWebService(bearerToken, userClinicalMeasurementModel)
    }

    /**
     * Does a series of erases, adds or edits a list of [UserClinicalMeasurementModel]
     *
     * @param toErase - A list of items to be removed
     * @param toAdd - A list of new [ClinicalMeasurementModel] to be added
     * @param toEdit - A list of edited [UserClinicalMeasurementModel] to update to
     * @return On success returns an simple [Unit] response.
     */
    suspend fun batchCangesOnUserClinicalMeasurements(toErase: List<UserClinicalMeasurementModel>, toAdd: List<ClinicalMeasurementModel>, toEdit: List<UserClinicalMeasurementModel>) : ApiResponse<Unit> = withContext(dispatcher){
        // One token is read once and shared by every request in the batch.
        val bearerToken = "Bearer ${secureCredentialsManager.getAccesTokenSynchronously()}"
        // The three async blocks are children of the withContext scope, so the groups run
        // concurrently, while calls inside one group run one after another.
        val eraseTasks = async {
            // mapNotNull skips items whose userClinicalMeasurementId is null; they send no request
            // and can never make the batch fail.
            toErase.mapNotNull {
                it.userClinicalMeasurementId?.let { id ->
                    removeUserClinicalMeasurementInWebService(bearerToken, id)
                }
            }
        }
        val addTasks = async {
            toAdd.map {
                // Each new user measurement is built from only the ClinicalMeasurementModel passed
                // in.
                addUserClinicalMeasurementInWebService(bearerToken, UserClinicalMeasurementModel(clinicalMeasurement = it))
            }
        }
        val editTasks = async {
            // Each update also updates the item's child measurements, as done in
            // updateUserClinicalMeasurementInWebService.
            toEdit.map {
                updateUserClinicalMeasurementInWebService(bearerToken, it)
            }
        }
        // awaitAll waits for all three lists. The first call that did not succeed decides the
        // status returned; otherwise this returns success once every call has returned.
        val failure = listOf(eraseTasks, addTasks, editTasks)
                    .awaitAll()
                    .flatten()
                    .firstOrNull { it.responseStatus != ResponseStatus.SUCCESS }
        // flatten keeps the order erase, add, edit, so an erase failure is reported before an add
        // failure whatever order they finished in; calls that succeeded are not undone.
        if (failure != null)
            // A failure without a message gets the generic_error string; its responseStatus is
            // copied as is.
            return@withContext ApiResponse<Unit>(null, failure.message ?: TalveNoApplication.instance.getString(R.string.generic_error), failure.responseStatus)
        // With three empty lists no request is sent and this success is returned.
        ApiResponse.successResponse(Unit)
    }

    // Simple function to add a single Clinical Result
    suspend fun addClinicalResult(clinicalResult: ClinicalResultModel): ApiResponse<ClinicalResultModel> = withContext(dispatcher){
        // The helper strips clinicalResultId from the request body and caches the returned result.
        addClinicalResultInWebService(clinicalResult)
    }

    /**
     * The whole list goes in one request; each returned result is then cached one by one.
     */
    suspend fun addClinicalResults(results: List<ClinicalResultModel>): ApiResponse<List<ClinicalResultModel>> = withContext(dispatcher){
        addClinicalResultsListInWebService(results)
    }

    suspend fun getClinicalResult(clinicalResultId: String): ApiResponse<ClinicalResultModel> = withContext(dispatcher){
        // A cached row is returned as success with no network call; only a cache miss reaches the
        // web service.
        val localResult = clinicalResultDao.findById(clinicalResultId)
        if(localResult != null)
            return@withContext ApiResponse.successResponse(localResult)

        // The result fetched here is not written to the database.
        getClinicalResultInWebService(clinicalResultId)
    }

    suspend fun deleteClinicalResult(clinicalResultId: String): ApiResponse<Void> = withContext(dispatcher){
        // Sends the delete by ID to the web service.
        deleteClinicalResultInWebService(clinicalResultId)
    }

    private suspend fun fetchUserClinicalMeasurementsFromWebService(resultLimit: Int): ApiResponse<List<UserClinicalMeasurementModel>> {
        return try{
            // resultLimit is passed straight to the service.
            val response = clinicalMeasurementService.getUserClinicalMeasurementsRequest(resultLimit)
            if(!response.isSuccessful)
                // The label names the request for checkErrors.
                return checkErrors(response, "GetUserClinicalMeasurementsRequest")

            // Success case
            response.body()?.responseStatus = ResponseStatus.SUCCESS

            // Add all clinical results to the local database
            saveResultsInDB(response.body()?.data)

            // A successful response with an empty body makes !! throw, and the catch below turns
            // that into an error response.
            response.body()!!
        }catch (e: Exception){
            // Any exception from the call, the cache write or !! ends up here.
            handleRequestException(e, "Request: Get User Clinical Measurements")
        }
    }

    private suspend fun fetchUserClinicalMeasurementFromWebService(clinicalMeasurementId:String, limitClinicalResults:Int, pageNumber: Int): ApiResponse<List<UserClinicalMeasurementModel>> {
        return try{
            // The third argument is an offset: with limitClinicalResults = 10 and pageNumber = 2
            // the offset is 20, skipping the first 20 results.
            val response = clinicalMeasurementService.getUserClinicalMeasurementRequest(clinicalMeasurementId, limitClinicalResults, limitClinicalResults * pageNumber)
            if(!response.isSuccessful)
                return checkErrors(response, "GetUserClinicalMeasurementRequest")

            // Success case
            response.body()?.responseStatus = ResponseStatus.SUCCESS

            // Add all clinical results to the local database
            saveResultsInDB(response.body()?.data)

            response.body()!!
        }catch (e: Exception){
            // Uses the same label as the plural request.
            handleRequestException(e, "Request: Get User Clinical Measurements")
        }
    }

    /**
     * A null list (no body or no data) leaves the database untouched.
     */
    private suspend fun saveResultsInDB(response: List<UserClinicalMeasurementModel>?) {
        if(response == null)
            return

        // Parses bulk response and adds clinical results to local DB
        response.forEach {
            // For a measurement with children, only the children's results are inserted and the
            // parent's own clinicalResults are not read.
            if(it.hasChildMeasurements()){
                it.childUserClinicalMeasurements?.forEach { childMeasurement ->
                    childMeasurement.clinicalMeasurement?.clinicalResults?.let {
                        // Children with no clinicalMeasurement or no results are skipped.
                        clinicalResultDao.insertAll(it)
                    }
                }
            }else{
                // Without children, the measurement's own results are inserted if present.
                it.clinicalMeasurement?.clinicalResults?.let {
                    clinicalResultDao.insertAll(it)
                }
            }
        }
    }

    private suspend fun fetchClinicalCategoriesFromWebService(): ApiResponse<List<ClinicalCategoryModel>> {
        return try {

            // Categories are not cached.
            val response = clinicalMeasurementService.getClinicalMeasurementsCategories()
            if(!response.isSuccessful)
                return checkErrors(response, "GetClinicalMeasurementCategoriesRequest")

            response.body()?.responseStatus = ResponseStatus.SUCCESS
            // An empty successful body throws here and is handled by the catch.
            response.body()!!

        } catch (e: Exception){
            handleRequestException(e, "Request: Get Clinical Categories")
        }
    }

    private suspend fun fetchClinicalMeasurementFromWebService(clinicalMeasurementId: String): ApiResponse<ClinicalMeasurementModel> {
        return try {

            // The ID is passed to the service unchanged.
            val response = clinicalMeasurementService.getClinicalMeasurement(clinicalMeasurementId)
            if(!response.isSuccessful)
                return checkErrors(response, "GetClinicalMeasurementRequest")

            response.body()?.responseStatus = ResponseStatus.SUCCESS
            // As in the other helpers, the body object itself is marked and returned.
            response.body()!!

        } catch (e: Exception){
            handleRequestException(e, "Request: Get Clinical Measurement")
        }
    }

    private suspend fun fetchClinicalMeasurementsFromWebService(categoryId: String?): ApiResponse<List<ClinicalMeasurementModel>> {
        return try {

            // categoryId may be null here.
            val response = clinicalMeasurementService.getClinicalMeasurements(categoryId)
            if(!response.isSuccessful)
                return checkErrors(response, "GetClinicalMeasurementsRequest")

            response.body()?.responseStatus = ResponseStatus.SUCCESS
            response.body()!!

        } catch (e: Exception){
            handleRequestException(e, "Request: Get Clinical Measurements")
        }
    }

    /**
     * Add an existing Clinical measurement to user measures
     */
    internal suspend fun addUserClinicalMeasurementInWebService(bearerToken: String, userClinicalMeasurementModel: UserClinicalMeasurementModel): ApiResponse<UserClinicalMeasurementModel> {
        return try{
            val request = ApiRequest(userClinicalMeasurementModel)
            // The token is passed to the service in a separate argument from the wrapped request
            // body.
            val response = clinicalMeasurementService.addUserClinicalMeasurement(bearerToken, request)
            if(!response.isSuccessful)
                return checkErrors(response, "AddClinicalMeasurementRequest")

            // Success case
            response.body()?.responseStatus = ResponseStatus.SUCCESS
            // An empty successful body throws here and is caught below.
            response.body()!!
        }catch (e: Exception){
            handleRequestException(e, "Request: Add user clinical measurement")
        }
    }

    // Simple function to add a single Clinical Result
    private suspend fun addClinicalResultInWebService(clinicalResult: ClinicalResultModel): ApiResponse<ClinicalResultModel> {
        return try{
            // The model is serialized to a JSON tree with a new Gson each call; dates use
            // millisecond precision and a numeric zone offset such as +0100.
            val jsonObject = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create().toJsonTree(clinicalResult)
            // The ID is removed from the request body; asJsonObject throws if the tree is not an
            // object, which the catch handles.
            jsonObject.asJsonObject.remove("clinicalResultId")
            // Gson leaves out null fields by default, so has() is false when there are no children
            // and getAsJsonArray is not reached.
            if (jsonObject.asJsonObject.has("childClinicalResults")){
                val childClinicalResults = jsonObject.asJsonObject.getAsJsonArray("childClinicalResults")
               childClinicalResults.forEach {
                   // Only direct children lose their ID; deeper nesting keeps its clinicalResultId
                   // fields.
                   it.asJsonObject.remove("clinicalResultId")
               }
            }

            // The request wraps the edited JsonElement, not the model.
            val request = ApiRequest(jsonObject)
            val response = clinicalMeasurementService.addClinicalResult(request = request)
            if(!response.isSuccessful)
                return checkErrors(response, "AddClinicalResultRequest")

            // Success case
            response.body()?.responseStatus = ResponseStatus.SUCCESS

            // Cache result to local db
            response.body()?.data?.let {
                // The server's returned model is cached, not the one sent.
                clinicalResultDao.insert(it)
            }

            response.body()!!
        }catch (e: Exception){
            handleRequestException(e, "Request: ADD clinical Result")
        }
    }

    private suspend fun addClinicalResultsListInWebService(clinicalResults: List<ClinicalResultModel>): ApiResponse<List<ClinicalResultModel>> {
        return try{
            // A list serializes to a JSON array, so each element is edited in the same way as in
            // addClinicalResultInWebService.
            val jsonObject = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create().toJsonTree(clinicalResults)
            jsonObject.asJsonArray.forEach {
                // Removed from each top-level result and from its direct children only.
                it.asJsonObject.remove("clinicalResultId")
                if (it.asJsonObject.has("childClinicalResults")){
                    val childClinicalResults = it.asJsonObject.getAsJsonArray("childClinicalResults")
                    childClinicalResults.forEach {
                        it.asJsonObject.remove("clinicalResultId")
                    }
                }
            }

            // The whole edited array is sent in one request.
            val request = ApiRequest(jsonObject)
            val response = clinicalMeasurementService.addClinicalResults(request = request)
            if(!response.isSuccessful)
                return checkErrors(response, "AddClinicalResultRequest")

            // Success case
            response.body()?.responseStatus = ResponseStatus.SUCCESS

            // Cache result to local db
            response.body()?.data?.forEach {
                // Each returned result is inserted on its own.
                clinicalResultDao.insert(it)
            }

            // An empty successful body throws here and is caught below.
            response.body()!!
        }catch (e: Exception){
            handleRequestException(e, "Request: ADD clinical Result")
        }
    }

    /**
     * Remove an existing Clinical measurement from user measures by it's ID
     */
    internal suspend fun removeUserClinicalMeasurementInWebService(bearerToken: String, userClinicalMeasurementId: String): ApiResponse<Void> {
        return try{
            // The ID is sent as is, together with the token.
            val response = clinicalMeasurementService.removeUserClinicalMeasurement(bearerToken,userClinicalMeasurementId)
            if(response.isSuccessful)
                // Success carries no data and no message.
                ApiResponse(null, null, ResponseStatus.SUCCESS)
            else
                return checkErrors(response, "RemoveUserClinicalMeasureRequest")
        }catch (e: Exception){
            // Exceptions from the call become an error response.
            return handleRequestException(e, "Request: Remove user clinical measurement")
        }
    }

    /**
     * Update an exisitng Clinical measurement from user measures
     */
    internal suspend fun updateUserClinicalMeasurementInWebService(bearerToken: String, userClinicalMeasurement: UserClinicalMeasurementModel): ApiResponse<UserClinicalMeasurementModel> {
        return try{
            val request = ApiRequest(userClinicalMeasurement)
            // The parent update is sent first, but its response is only checked after all
            // children; a null ID is sent as an empty string.
            val response = clinicalMeasurementService.updateUserClinicalMeasurement(bearerToken, userClinicalMeasurement.userClinicalMeasurementId ?: "", request)

            // We might have children as well...
            userClinicalMeasurement.childUserClinicalMeasurements?.forEach {
                val mRequest = ApiRequest(it)
                val childResponse = clinicalMeasurementService.updateUserClinicalMeasurement(bearerToken, it.userClinicalMeasurementId ?: "", mRequest)
                if(!childResponse.isSuccessful)
                    // The first failing child ends the method with its error; the parent request
                    // was already sent, and children after it are not sent.
                    return checkErrors(childResponse, "UpdateUserClinicalMeasureRequest")
            }

            // processDefaultResponse runs only after every child call has succeeded.
            return processDefaultResponse(response, "UpdateUserClinicalMeasureRequest")

        }catch (e: Exception){
            // An exception in the parent or any child call lands here.
            return handleRequestException(e, "Request: Update UserClinicalMeasureRequest")
        }
    }

    private suspend fun deleteClinicalResultInWebService(clinicalResultId: String): ApiResponse<Void> {
        return try{

            // Only the web service is called.
            val response = clinicalMeasurementService.deleteClinicalResult(clinicalResultId = clinicalResultId)
            if(response.isSuccessful)
                // Success carries no data and no message.
                ApiResponse(null, null, ResponseStatus.SUCCESS)
            else
                return checkErrors(response, "RemoveClinicalResultRequest")
        }catch (e: Exception){
            // Exceptions become an error response with this label.
            return handleRequestException(e, "Request: Delete Clinical Result")
        }
    }

    private suspend fun getClinicalResultInWebService(clinicalResultId: String): ApiResponse<ClinicalResultModel> {
        return try {
            // The fetched result is returned through processDefaultResponse without being cached.
            val response = clinicalMeasurementService.getClinicalResult(clinicalResultId = clinicalResultId)
            return processDefaultResponse(response, "GetClinicalResultRequest")
        }catch (e: Exception){
            // Exceptions become an error response with this label.
            return handleRequestException(e, "Request: GetClinicalResultRequest")
        }
    }
}
