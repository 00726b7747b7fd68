/*
 * Loads a user's prizes from two repositories and exposes them as LiveData for the rewards
 * screens. getPrizes creates one holder that wraps a shared map from approval status to display
 * rows. Each getPrizesForSection call loads one status on a background coroutine, replaces that
 * key on the main thread and reposts the whole map. The other methods wrap a single repository
 * call in a liveData builder. The group and user prize lists are cached in fields, and the user
 * list is rebuilt on request. claimPrizeWithAmount reduces its transaction result to the created
 * prize instance.
 */
package com.talveno.android.feature.rewards.myrewards

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.ClientAprovalStatus
import com.talveno.android.data.models.GroupPrize
import com.talveno.android.data.models.PrizeInstanceModel
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.data.models.ResultModel
import com.talveno.android.data.models.UIRewardPrize
import com.talveno.android.data.models.UserPrizeModel
import com.talveno.android.data.repositories.PrizesRepository
import com.talveno.android.data.repositories.ResultRepository
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class PrizesViewModel @Inject constructor(
    private val resultRepository: ResultRepository,
    private val prizesRepository: PrizesRepository
) : ViewModel() {

    /**
     * Stays null until getPrizes is first called. Until then, section loads still fill prizesMap
     * but post nothing, because the safe call skips them. The later seed value still shows those
     * entries, since it wraps the same map.
     */
    private var livePrizes: MutableLiveData<ApiResponse<Map<ClientAprovalStatus, List<UIRewardPrize>>>>? =
        null
    /**
     * Each section load replaces only its own key. The same map instance is posted every time, so
     * observers always receive a reference to this one object.
     */
    private var prizesMap: HashMap<ClientAprovalStatus, List<UIRewardPrize>> = HashMap()

    fun getPrizes(): LiveData<ApiResponse<Map<ClientAprovalStatus, List<UIRewardPrize>>>> {
        if (livePrizes == null) {
            livePrizes = MediatorLiveData<ApiResponse<Map<ClientAprovalStatus, List<UIRewardPrize>>>>().apply {
                this.value = ApiResponse.successResponse(prizesMap)
            }
        }
        return livePrizes!!
    }

    fun getPrizesForSection(section: ClientAprovalStatus) {
        // READY_TO_CLAIM rows are built from the user's merged prize balances, with no prize
        // instance attached. Every other status is built from the prize instances the repository
        // returns for that status.
        if (section == ClientAprovalStatus.READY_TO_CLAIM) {
            // Get only User prizes with balance > 0 and sort by prize name
            viewModelScope.launch(Dispatchers.Default) {
                val getUserMergedPrizesResponse = prizesRepository.getUserMergedPrizes()
                val userPrizes = getUserMergedPrizesResponse.data
                Timber.w("Got ${userPrizes?.size} prizes!")
                // On failure nothing is posted, and the section keeps whatever list it already
                // had.
                if (getUserMergedPrizesResponse.isSuccess) {
                    // Rows with a null or non-positive balance are dropped. For example, balances
                    // 5, 0 and null leave one row. Rows sort by name with null names first, and
                    // null data gives an empty list.
                    val filteredAndSorted = userPrizes?.mapNotNull { userPrize ->
                        if (userPrize.availableBalance == null || userPrize.availableBalance!! <= 0) return@mapNotNull null
                        UIRewardPrize(
                            prizeId = userPrize.prizeId,
                            prizeInstanceId = null,
                            prizeImageUrl = userPrize.cover,
                            prizeName = userPrize.name,
                            prizeValue = userPrize.availableBalance,
                            clientStatus = section,
                            outstandingFields = null,
                            deleted = false,
                            denominations = userPrize.getValidDenominations(),
                            prizeOptions = userPrize.prizeOptions,
                            prizeInstance = null,
                            denyReasonDisplay = null
                        )
                    }?.sortedBy { prize -> prize.prizeName } ?: listOf()
                    // The map is mutated only on the main thread, so loads of different sections
                    // running at the same time don't write to the HashMap concurrently.
                    withContext(Dispatchers.Main) {
                        prizesMap[section] = filteredAndSorted
                        livePrizes?.postValue(ApiResponse.successResponse(prizesMap))
                    }
                }


            }
        } else {
            viewModelScope.launch(Dispatchers.Default) {
                val prizeInstancesResponse = prizesRepository.getPrizesByStatus(section)
                if (prizeInstancesResponse.isSuccess) {
                    // Unlike the READY_TO_CLAIM rows, each row takes its clientStatus from the
                    // instance, not from the requested section. Rows sort by creation time, oldest
                    // first and null times first.
                    val mappedPrizes = prizeInstancesResponse.data?.map { prizeInstance ->
                        UIRewardPrize(
                            prizeInstanceId = prizeInstance.prizeInstanceId,
                            prizeId = prizeInstance.prize?.prizeId,
                            prizeName = prizeInstance.prize?.name,
                            prizeImageUrl = prizeInstance.prize?.cover,
                            prizeValue = prizeInstance.balance,
                            clientStatus = prizeInstance.clientStatus,
                            outstandingFields = prizeInstance.outstandingFields,
                            deleted = prizeInstance.deleted,
                            denominations = null,
                            prizeInstance = prizeInstance,
                            prizeOptions = prizeInstance.prize?.prizeOptions,
                            denyReasonDisplay = prizeInstance.denyReasonDisplay
                        )
                    }?.sortedBy { prize -> prize.prizeInstance?.createdAt }
                    withContext(Dispatchers.Main) {
                        // Null data becomes an empty list here, so a successful but empty response
                        // clears the section.
                        prizesMap[section] = mappedPrizes ?: listOf()
                        livePrizes?.postValue(ApiResponse.successResponse(prizesMap))
                    }
                }
            }
        }
    }

    private var liveGroupPrizes: LiveData<ApiResponse<List<GroupPrize>>>? = null

    /**
     * Built only once. groupId is read only on the first call, and later calls return that same
     * LiveData whatever id they pass.
     */
    fun getGroupPrizes(groupId: String): LiveData<ApiResponse<List<GroupPrize>>> {
        if (liveGroupPrizes == null) {
            liveGroupPrizes = liveData {
                val groupPrizesResponse = prizesRepository.getGroupPrizes(groupId)
                emit(groupPrizesResponse)
            }
        }
        return liveGroupPrizes!!
    }

    private var liveUserPrizes: LiveData<ApiResponse<List<UserPrizeModel>>>? = null

    /**
     * forceUpdate replaces the cached LiveData with a new one that requests the list again.
     * Observers of the previous instance keep it, so callers must observe the returned value.
     */
    fun getUserPrizes(forceUpdate: Boolean = false): LiveData<ApiResponse<List<UserPrizeModel>>> {
        if (liveUserPrizes == null || forceUpdate) {
            liveUserPrizes = liveData {
                val groupPrizesResponse = prizesRepository.getUserPrizes()
                emit(groupPrizesResponse)
            }
        }
        return liveUserPrizes!!
    }

    /**
     * Each call returns a new LiveData, so each observed call sends its own request, and the
     * result is not cached.
     */
    fun unlockGroupPrize(
        userId: String,
        groupPrizeId: String?
    ): LiveData<ApiResponse<UserPrizeModel>> =
        liveData {
            val unlockGroupPrizeResponse =
                prizesRepository.unlockUserGroupPrize(userId, groupPrizeId)
            emit(unlockGroupPrizeResponse)
        }

    /**
     * deleteStatus is passed through to the result repository unchanged, and its response is
     * emitted as is.
     */
    fun deletePrize(prizeInstanceModel: PrizeInstanceModel, deleteStatus: Boolean): LiveData<ApiResponse<ResultModel>> =
        liveData {
            val deletePrizeResponse = resultRepository.deletePrizeFromResult(prizeInstanceModel, deleteStatus)
            emit(deletePrizeResponse)
        }

    fun toggleUserGroupPrize(
        userPrizeId: String,
        enabled: Boolean
    ): LiveData<ApiResponse<UserPrizeModel>> =
        liveData {
            val updatedUserGruopPrize =
                prizesRepository.toggleUserGroupPrize(userPrizeId, enabled)
            emit(updatedUserGruopPrize)
        }

    /**
     * The optional arguments default to null and are forwarded as is, so the repository decides
     * how an omitted value is treated.
     */
    fun claimPrize(
        prizeInstanceModel: PrizeInstanceModel,
        claimed: Boolean? = null,
        addressId: String? = null,
        prizeOptionId: String? = null
    ): LiveData<ApiResponse<ResultModel>> =
        liveData {
            emit(
                resultRepository.claimPrizeFromResult(
                    prizeInstanceModel,
                    claimed,
                    addressId,
                    prizeOptionId
                )
            )
        }

    fun claimPrizeWithAmount(
        prizeId: String,
        amount: Int,
        optionId: String? = null,
        deleted: Boolean = false
    ): LiveData<ApiResponse<PrizeInstanceModel>> = liveData {
        val claimPrizeWithAmountResponse = prizesRepository.claimPrizeWithAmount(
            prizeId,
            amount,
            optionId,
            deleted
        )
        // On success only the transaction's prizeInstance is emitted, with status SUCCESS and no
        // message. The data is null if the transaction or its instance is missing.
        if (claimPrizeWithAmountResponse.isSuccess) {
            val userPrizeTransactionResponse = claimPrizeWithAmountResponse.data
            val prizeInstanceModel = userPrizeTransactionResponse?.prizeInstance
            emit(
                ApiResponse(
                    data = prizeInstanceModel,
                    message = null,
                    responseStatus = ResponseStatus.SUCCESS
                )
            )
        } else {
            // On failure the message and status are passed through, and the data is dropped.
            emit(
                ApiResponse(
                    data = null,
                    message = claimPrizeWithAmountResponse.message,
                    responseStatus = claimPrizeWithAmountResponse.responseStatus
                )
            )
        }

    }

}
