/*
 * Wraps the prize calls of PrizesService in suspend functions that can be called from any
 * coroutine. Each public method moves onto the injected dispatcher with withContext and hands off
 * to one private helper. The helper builds any request body, calls the service, and passes the
 * reply to processDefaultResponse from BaseRepository along with a request label. Any exception on
 * that path is caught and handed to handleRequestException, whose result becomes the return value.
 * The class keeps no state between calls beyond the service and the dispatcher.
 */
package com.talveno.android.data.repositories

import com.talveno.android.data.models.ApiRequest
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.ClaimRequest
import com.talveno.android.data.models.ClientAprovalStatus
import com.talveno.android.data.models.GroupPrize
import com.talveno.android.data.models.PrizeInstanceDto
import com.talveno.android.data.models.PrizeInstanceModel
import com.talveno.android.data.models.PrizeModel
import com.talveno.android.data.models.ResultModel
import com.talveno.android.data.models.UserPrizeModel
import com.talveno.android.data.services.PrizesService

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class PrizesRepository @Inject constructor(
    private val prizesService: PrizesService,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
): BaseRepository() {

    /**
     * Like every public method here, this suspends the caller until the helper finishes on the
     * dispatcher and returns its ApiResponse unchanged; return@withContext only labels the
     * lambda's result.
     */
    suspend fun getGroupPrizes(groupId: String): ApiResponse<List<GroupPrize>> {
        return withContext(dispatcher) {
            return@withContext fetchGroupPrizesFromWebService(groupId)
        }
    }

    suspend fun getUserPrizes(): ApiResponse<List<UserPrizeModel>> {
        return withContext(dispatcher) {
            return@withContext fetchUserPrizesFromWebService()
        }
    }

    suspend fun getPrizeInstance(prizeInstanceId: String): ApiResponse<PrizeInstanceModel> {
        return withContext(dispatcher) {
            return@withContext fetchPrizeInstanceFromWebService(prizeInstanceId)
        }
    }

    /**
     * The status is turned into text by the helper below, so only its string form reaches the
     * service.
     */
    suspend fun getPrizesByStatus(clientStatus: ClientAprovalStatus): ApiResponse<List<PrizeInstanceModel>> {
        return withContext(dispatcher) {
            return@withContext getPrizesByStatusFromWebService(clientStatus)
        }
    }

    suspend fun getUserMergedPrizes(): ApiResponse<List<PrizeModel>> {
        return withContext(dispatcher) {
            return@withContext getMergedPrizesFromWebService()
        }
    }

    /**
     * All four arguments are forwarded unchanged; the sign of amount is flipped later, in
     * claimRewardWithAmountFromWebService.
     */
    suspend fun claimPrizeWithAmount(
        prizeId: String,
        amount: Int,
        optionId: String?,
        deleted: Boolean
    ): ApiResponse<ResultModel> {
        return withContext(dispatcher) {
            return@withContext claimRewardWithAmountFromWebService(
                prizeId,
                amount,
                optionId,
                deleted
            )
        }
    }

    /**
     * A null prizeId is accepted here and is replaced before the request body is built.
     */
    suspend fun unlockUserGroupPrize(userId: String, prizeId: String?): ApiResponse<UserPrizeModel> {
        return withContext(dispatcher) {
            return@withContext unlockUserPrizeInWebservice(userId, prizeId)
        }
    }

    suspend fun toggleUserGroupPrize(userGroupPrizeId: String, enabled: Boolean): ApiResponse<UserPrizeModel> {
        return withContext(dispatcher) {
            return@withContext toggleUserPrizeInWebService(userGroupPrizeId, enabled)
        }
    }

    /**
     * Because the whole call sits inside try, exceptions from the service and from
     * processDefaultResponse both end in handleRequestException with the label "Request: Get Group
     * Prizes".
     */
    private suspend fun fetchGroupPrizesFromWebService(groupId: String): ApiResponse<List<GroupPrize>> {
        return try {
            val response = prizesService.getGroupPrizes(groupId)
            processDefaultResponse(
                response,
                "GetGroupPrizesRequest"
            )
        } catch (e: Exception) {
            handleRequestException(
                e,
                "Request: Get Group Prizes"
            )
        }
    }

    private suspend fun fetchUserPrizesFromWebService(): ApiResponse<List<UserPrizeModel>> {
        return try {
            val response = prizesService.getUserPrizes()
            processDefaultResponse(response, "GetUserGroupPrizesRequest")
        } catch (e: Exception) {
            handleRequestException(
                e,
                "Request: Get User Group Prizes"
            )
        }
    }

    private suspend fun unlockUserPrizeInWebservice(
        userId: String,
        groupPrizeId: String?
    ): ApiResponse<UserPrizeModel> {
        return try {
            // When no group prize id is given, the literal string random is sent as prizeId in its
            // place.
            val correctGroupPrizeId = groupPrizeId ?: "random"
            // userPrizeId is left empty and enabled is fixed to true, so only prizeId and userId
            // carry caller data.
            val userGroupPrize = UserPrizeModel(
                userPrizeId = "",
                enabled = true,
                prizeId = correctGroupPrizeId,
                userId = userId
            )
            val body = ApiRequest(data = userGroupPrize)
            val response = prizesService.unlockPrize(body)
            processDefaultResponse(
                response,
                "UnlockUserGroupPrizeRequest"
            )
        } catch (e: Exception) {
            handleRequestException(
                e,
                "Request: Unlock User Group Prize"
            )
        }
    }

    private suspend fun toggleUserPrizeInWebService(
        userPrizeId: String,
        visible: Boolean
    ): ApiResponse<UserPrizeModel> {
        return try {
            // Only userPrizeId and the visible flag come from the caller; prizeId is left empty
            // and userId is the fixed string me.
            val userGroupPrize = UserPrizeModel(
                userPrizeId = userPrizeId,
                enabled = visible,
                prizeId = "",
                userId = "me"
            )
            val body =
                ApiRequest(data = userGroupPrize)
            // The same userPrizeId is passed both as its own argument and inside the body.
            val response = prizesService.togglePrize(
                userPrizeId,
                body
            )
            processDefaultResponse(
                response,
                "ToggleUserGroupPrizeRequest"
            )
        } catch (e: Exception) {
            handleRequestException(
                e,
                "Request: Toggle User Group Prize"
            )
        }
    }

    private suspend fun getPrizesByStatusFromWebService(prizeStatus: ClientAprovalStatus):
            ApiResponse<List<PrizeInstanceModel>> {
        return try {
            // Uses the toString() of ClientAprovalStatus as the value sent, so an override of
            // toString would change the request.
            val status = prizeStatus.toString();
            val response = prizesService.getPrizesByClientStatus(status)
            processDefaultResponse(
                response,
                "GetPrizesByStatus"
            )
        } catch (e: Exception) {
            handleRequestException(
                e,
                "Request:GetPrizesByStatus"
            )
        }
    }

    private suspend fun getMergedPrizesFromWebService():
        ApiResponse<List<PrizeModel>> {
        return try {
            val response = prizesService.getMergedPrizes()
            processDefaultResponse(
                response,
                "GetPrizesByStatus"
            )
        } catch (e: Exception) {
            handleRequestException(
                e,
                "Request:GetPrizesByStatus"
            )
        }
    }

    private suspend fun claimRewardWithAmountFromWebService(
        prizeId: String,
        amount: Int,
        optionId: String?,
        deleted: Boolean
    ): ApiResponse<ResultModel> {
        return try {
            // userValue is the negated amount: a claim of 50 is sent as -50, and an amount of -20
            // is sent as 20.
            val instance = PrizeInstanceDto(
                prizeId = prizeId,
                userValue = amount * -1,
                prizeOptionId = optionId,
                deleted = deleted
            )
            // The instance is nested twice, first in ClaimRequest and then in ApiRequest, before
            // it goes to claimRewardWithAmount.
            val payload = ClaimRequest(prizeInstance = instance)
            val body = ApiRequest(data = payload)
            val response = prizesService.claimRewardWithAmount(claimRequest = body)
            processDefaultResponse(
                response,
                "ClaimPrize"
            )
        } catch (e: Exception) {
            handleRequestException(
                e,
                "Request:ClaimPrize"
            )
        }
    }

    private suspend fun fetchPrizeInstanceFromWebService(
        prizeInstanceId: String
    ): ApiResponse<PrizeInstanceModel> {
        return try {
            // prizeInstanceId is passed to the service without any check, so an empty id is sent
            // as it is.
            val response = prizesService.getPrizeInstance(prizeInstanceId)
            processDefaultResponse(
                response,
                "GetPrinzeInstace"
            )
        } catch (e: Exception) {
            handleRequestException(
                e,
                "Request:GetPrinzeInstace"
            )
        }
    }


}
