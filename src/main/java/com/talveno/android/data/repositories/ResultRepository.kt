/*
 * Wraps a ResultService for game results: fetching one result or a filtered list, marking a game
 * completed, and setting the deleted or claim fields of a result's prize instance. Each public
 * suspend method switches to the injected dispatcher with withContext and hands off to a private
 * method. That method builds either a query map or a Gson JSON body wrapped in ApiRequest, calls
 * the service, and passes the reply to processDefaultResponse with a request label. Exceptions
 * thrown while building or calling are caught and turned into an ApiResponse by
 * handleRequestException, so callers receive a response object rather than a throw.
 */
package com.talveno.android.data.repositories

import com.google.gson.JsonObject
import com.talveno.android.data.models.ApiRequest
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.ClientAprovalStatus
import com.talveno.android.data.models.PrizeInstanceModel
import com.talveno.android.data.models.ResultModel
import com.talveno.android.data.services.ResultService
import com.talveno.android.utils.onlyDate
import java.util.Date
import java.util.HashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class ResultRepository @Inject constructor(private val resultService: ResultService,
                                           private val dispatcher: CoroutineDispatcher = Dispatchers.IO):BaseRepository() {

    /**
     * onlyWithPrizes behaves the same for null and false: only true adds the prize filters.
     */
    suspend fun getResults(
        forDate: Date?, onlyWithPrizes: Boolean? = null, forSection: ClientAprovalStatus?) : ApiResponse<List<ResultModel>> = withContext(dispatcher){

       return@withContext fetchResultsFromWebService(forDate, onlyWithPrizes, forSection )

    }

    suspend fun getResult(resultId: String) : ApiResponse<ResultModel> = withContext(dispatcher){

        return@withContext fetchResultFromWebService(resultId)

    }

    suspend fun setGameCompleted(resultId: String) : ApiResponse<ResultModel> = withContext(dispatcher){
        return@withContext setGameCompletedInWebService(resultId)
    }

    /**
     * deleteStatus is sent unchanged as the deleted flag, and prizeInstanceModel supplies only its
     * resultId to address the request.
     */
    suspend fun deletePrizeFromResult(prizeInstanceModel:PrizeInstanceModel, deleteStatus: Boolean): ApiResponse<ResultModel> = withContext(dispatcher){
        return@withContext deletePrizeFromResultInWebService(prizeInstanceModel, deleteStatus)
    }

    /**
     * Of prizeInstanceModel only resultId is used, and any null argument is left out of the
     * request body, so a claim can send just the fields being changed.
     */
    suspend fun claimPrizeFromResult(prizeInstanceModel:PrizeInstanceModel,
                                     claimed: Boolean?, addressId :String?, prizeOptionId: String? ) : ApiResponse<ResultModel> = withContext(dispatcher){
       return@withContext claimPrizeFromResultInWebService(prizeInstanceModel.resultId, claimed, addressId, prizeOptionId)
    }

    // METHODS TO CALL DATA SOURCES

    private suspend fun fetchResultFromWebService(resultId: String) : ApiResponse<ResultModel>{
        return try{
            val webResponse = resultService.getResult(resultId)
            processDefaultResponse(webResponse, "GetResultRequest")
        }catch (ex: Exception){
            handleRequestException(ex, "Request: Get Result")
        }

    }

    private suspend fun fetchResultsFromWebService(forDate: Date?,
                                                   onlyWithPrizes: Boolean?, forSection : ClientAprovalStatus? ) : ApiResponse<List<ResultModel>>{

        return try {
            // Create query string
            val queryParams =  HashMap<String, String>()
            // Each filter key is added only when its argument is given, so all-null arguments send
            // an empty map and the request carries no filters.
            if (forDate != null){
                queryParams["date"] = onlyDate(forDate)
            }
            // These three keys are always added together, and only when onlyWithPrizes is exactly
            // true.
            if (onlyWithPrizes == true){
                queryParams["prizeInstance"] = "true"
                queryParams["include"] = "prizeInstance"
                queryParams["prizeStatus"] = "not|pending_earn"
            }
            if (forSection != null){
                // The value sent is forSection's toString() text.
                queryParams["clientPrizeStatus"] = forSection.toString()
            }
            val webResponse = resultService.getResults(queryParams)
            return processDefaultResponse(webResponse, "GetResultsRequest")

        }catch (ex: Exception){
            handleRequestException(ex, "Request: Get Results")
        }
    }

    private suspend fun deletePrizeFromResultInWebService(prizeInstanceModel:PrizeInstanceModel, isDeleted: Boolean) : ApiResponse<ResultModel>{
        return try {

            // Create prize instance object
            val deletePrizeObject = JsonObject()
            deletePrizeObject.addProperty("deleted", isDeleted)

            // The resulting body is {"prizeInstance": {"deleted": isDeleted}}, for example
            // {"prizeInstance": {"deleted": true}} when archiving.
            val jsonBodyWrapper = JsonObject()
            jsonBodyWrapper.add("prizeInstance", deletePrizeObject)
            val request = ApiRequest(jsonBodyWrapper)

            // Call api service
            val webResponse = resultService.deletePrizeFromResult(prizeInstanceModel.resultId, request)
            processDefaultResponse(webResponse, "ArchivePrizeRequest")

        }catch (ex: Exception){
            handleRequestException(ex, "Request: Delete Prize From Result")
        }
    }

    private suspend fun claimPrizeFromResultInWebService(resultId: String, claimedStatus: Boolean?, addressId:String?, prizeOptionId: String?) : ApiResponse<ResultModel>{
        return try {

            // Create prize instance object
            val claimPrizeObject = JsonObject()
            if (claimedStatus != null){
                claimPrizeObject.addProperty("claimed", claimedStatus)
            }
            if (addressId != null){
                claimPrizeObject.addProperty("addressId", addressId)
            }
            if (prizeOptionId != null){
                claimPrizeObject.addProperty("prizeOptionId", prizeOptionId)
            }

            val jsonBodyWrapper = JsonObject()
            // Example: claimedStatus=true, addressId="a1" and prizeOptionId=null give
            // {"prizeInstance": {"claimed": true, "addressId": "a1"}}, while all three null still
            // send an empty prizeInstance object.
            jsonBodyWrapper.add("prizeInstance", claimPrizeObject)
            val request = ApiRequest(jsonBodyWrapper)

            // Call api service
            val webResponse = resultService.claimPrizeFromResult(resultId, request)
            processDefaultResponse(webResponse, "ClaimPrizeRequest")

        }catch (ex: Exception){
            handleRequestException(ex, "Request: Claim Prize from result")
        }
    }

    private suspend fun setGameCompletedInWebService(resultId:String) : ApiResponse<ResultModel>{
        return try {

            // Create Game instance object
            val gameInstanceObject = JsonObject()
            // completed is always true here, so this path can only mark a game completed and never
            // clear the flag; the body is {"gameInstance": {"completed": true}}.
            gameInstanceObject.addProperty("completed", true)
            val jsonBodyWrapper = JsonObject()
            jsonBodyWrapper.add("gameInstance", gameInstanceObject)
            val request = ApiRequest(jsonBodyWrapper)
            val webResponse = resultService.setGameCompleted(resultId, request)
            processDefaultResponse(webResponse, "SetGameCompleteRequest")

        }catch (ex: Exception){
            handleRequestException(ex, "Request: Set Game Completed")
        }
    }
}
