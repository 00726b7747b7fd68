package com.talveno.android.data.repositories

import com.google.gson.reflect.TypeToken
import com.talveno.android.data.LocalDataManager
import com.talveno.android.data.models.ApiRequest
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.CodeEntryType
import com.talveno.android.data.models.Group
import com.talveno.android.data.models.GroupCode
import com.talveno.android.data.models.GroupMemberDetails
import com.talveno.android.data.models.GroupMembershipDetail
import com.talveno.android.data.models.GroupMembershipDetailSupplement
import com.talveno.android.data.models.GroupMembershipDto
import com.talveno.android.data.models.GroupType
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.data.models.UserGroup
import com.talveno.android.data.services.GroupMembershipService
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import timber.log.Timber

/**
 * As a singleton, the group flow and the detail cache are shared by every caller in the process.
 */
@Singleton
class GroupMembershipRepository @Inject constructor(
        private val groupMembershipService: GroupMembershipService,
        private val localDataManager: LocalDataManager,
        private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : BaseRepository() {

    // Cache variables
    internal var flowGroupsMembership: MutableStateFlow<ApiResponse<List<Group>>> = MutableStateFlow(ApiResponse.loadingResponse())
    /**
     * This stays null until the first fetch, so the first call always goes to the service.
     */
    internal var groupMembershipDetailCache: ApiResponse<List<GroupMembershipDetail>>? = null

    suspend fun getGroupsMembership(userId: String?, shouldRefresh: Boolean): StateFlow<ApiResponse<List<Group>>> {
        return withContext(dispatcher) {
            if (shouldRefresh) {
                // A refresh swaps in a new flow object, so collectors of a flow returned by an
                // earlier call never see this fetch; callers must collect the flow this call
                // returns.
                flowGroupsMembership = MutableStateFlow(ApiResponse.loadingResponse())
            } else {
                // If we're not loading and the response is still fresh, just return
                if (!flowGroupsMembership.value.isLoading) {
                    // Only a settled and still-fresh value is reused. A stale value, or one still
                    // loading, falls through and triggers another fetch into the same flow.
                    if (flowGroupsMembership.value.isStillFreshResponse) {
                        return@withContext flowGroupsMembership
                    }
                }
            }

            // withContext does not return until this child coroutine finishes, so the flow
            // returned below already holds the fetched result rather than the loading value.
            launch {
                flowGroupsMembership.emit(fetchGroupsFromWebService(userId))
            }

            return@withContext flowGroupsMembership
        }
    }

    suspend fun getFullGroupsMembership(): ApiResponse<List<UserGroup>> {
        return withContext(dispatcher) {
            return@withContext fetchFullGroupsMembership()
        }
    }

    suspend fun updateGroupMembership(groupMembership: UserGroup): ApiResponse<UserGroup> {
        return withContext(dispatcher) {
            return@withContext updateGroupMembershipInWebService(groupMembership)
        }
    }

    suspend fun joinGroupMembership(userId: String, code: String?, codeEntryType: CodeEntryType): ApiResponse<List<UserGroup>> {
        return withContext(dispatcher) {
            return@withContext joinGroupInWebService(userId, code, codeEntryType)
        }
    }

    suspend fun getGroupMemberDetails(groupId: String?): ApiResponse<List<GroupMemberDetails>> {
        return withContext(dispatcher) {
            return@withContext fetchGroupMemberDetailsFromWebService(groupId)
        }
    }

    suspend fun getGroupMembershipDetails(shouldRefresh: Boolean = true): ApiResponse<List<GroupMembershipDetail>> {
        val response = withContext(dispatcher) {
            // The cache is read only when the caller opts out of refreshing and the cached value
            // is fresh. The default of true always fetches.
            if (!shouldRefresh && groupMembershipDetailCache?.isStillFreshResponse == true) {
                return@withContext groupMembershipDetailCache!!
            }
            groupMembershipDetailCache = fetchGroupMembershipDetails().apply {
                // The fetched response is stored whether it succeeded or failed, so a cached
                // failure can be returned until it is no longer fresh.
                cacheTime = 1L
            }
            return@withContext groupMembershipDetailCache!!
        }

        return response
    }

    suspend fun setGroupMembershipDetail(groupMembershipDetailId: String?, groupMemberDetailId: String?, value: String?): ApiResponse<GroupMembershipDetail> {
        return withContext(dispatcher) {
            return@withContext setGroupMembershipDetailInWebService(groupMembershipDetailId, groupMemberDetailId, value)
        }
    }

    suspend fun deleteGroupMembershipDetail(groupMembershipDetailId: String?): ApiResponse<Unit> {
        return withContext(dispatcher) {
            return@withContext deleteGroupMembershipDetailInWebService(groupMembershipDetailId)
        }
    }

    suspend fun setGroupMembershipDetailSupplement(photoIds: List<String>?, groupMembershipDetailId: String?, groupMemberDetailSupplementId: String?): ApiResponse<GroupMembershipDetailSupplement> {
        return withContext(dispatcher) {
            return@withContext setSuppDetailInWebService(photoIds, groupMembershipDetailId, groupMemberDetailSupplementId)
        }
    }

    suspend fun getGroupMembershipDetailSupplements(groupMembershipDetailId: String?): ApiResponse<List<GroupMembershipDetailSupplement>> {
        return withContext(dispatcher) {
            return@withContext getGroupMembershipDetailSupplementsFromWebService(groupMembershipDetailId)
        }
    }

    // region Private Helpers
    internal suspend fun fetchGroupsFromWebService(userId: String?): ApiResponse<List<Group>> {
        return try {
            // A null userId means the current user, which the service addresses as "me".
            val getGroupMembershipResponse = groupMembershipService.getUserGroups(userId ?: "me")
            if (getGroupMembershipResponse.isSuccessful) {
                getGroupMembershipResponse.body()?.responseStatus = ResponseStatus.SUCCESS
                if (getGroupMembershipResponse.body()?.data != null) {
                    // Only non-null data overwrites the stored copy, so a success without data
                    // keeps the previous offline list.
                    localDataManager.saveObject("dbUserGroups", getGroupMembershipResponse.body()!!.data!!)
                }
                // A successful response with no body throws here, and that exception is caught
                // below, which falls back to the stored groups.
                checkGroupConfig(getGroupMembershipResponse.body()!!)
                getGroupMembershipResponse.body()!!
            } else {
                val offlineUserGroups: List<Group>? = localDataManager.getObject("dbUserGroups",
                        object : TypeToken<List<Group>>() {}.type)

                if (offlineUserGroups != null) {
                    // The stored list is served as a success, but the error is still reported in
                    // offline mode. The result of checkErrors is not used on this path.
                    checkErrors<ApiResponse<List<Group>>, List<Group>>(getGroupMembershipResponse, "GetUserGroupsRequest", usedCacheToSaveRequest = true)
                    Timber.d("Switching to getting local user groups")
                    ApiResponse.successResponse(offlineUserGroups)
                } else {
                    checkErrors(getGroupMembershipResponse, "GetUserGroupsRequest")
                }
            }
        } catch (e: Exception) {
            // Any exception, whether network, parsing or the body check above, falls back to the
            // stored groups without calling checkErrors.
            val offlineUserGroups: List<Group>? = localDataManager.getObject("dbUserGroups",
                    object : TypeToken<List<Group>>() {}.type)

            if (offlineUserGroups != null) {
                Timber.d("Switching to getting local user groups")
                ApiResponse.successResponse(offlineUserGroups)
            } else {
                handleRequestException(e, "Request: Get Groups")
            }
        }
    }

    private fun checkGroupConfig(userGroups: ApiResponse<List<Group>>) {
        // Only the first AFFILIATE group's task configuration is kept. When there is none, the
        // saved key is removed so an older configuration does not linger.
        val config = userGroups.data?.firstOrNull { it.type == GroupType.AFFILIATE }?.configuration?.task

        if (config != null) {
            localDataManager.saveObject("keyGroupConfiguration", config)
        } else {
            localDataManager.removeObject("keyGroupConfiguration")
        }
    }

    private suspend fun fetchFullGroupsMembership(): ApiResponse<List<UserGroup>> {
        return try {
            val getGroupMembershipResponse = groupMembershipService.getGroupMembership()
            processDefaultResponse(getGroupMembershipResponse, "GetUserGroupsRequest")
        } catch (e: Exception) {
            handleRequestException(e, "Request: Get Full Groups Membership")
        }
    }

    private suspend fun updateGroupMembershipInWebService(groupMembership: UserGroup): ApiResponse<UserGroup> {
        return try {
            val response = groupMembershipService.updateGroupMembership(groupMembership.groupMembershipId, ApiRequest(groupMembership))

            processDefaultResponse(response, "UpdateGroupMembershipRequest")
        } catch (e: Exception) {
            handleRequestException(e, "Request: UpdateGroupMembershipRequest")
        }
    }

    private suspend fun joinGroupInWebService(userId: String, memberCode: String?, codeEntryType: CodeEntryType): ApiResponse<List<UserGroup>> {
        return try {
            // The code is wrapped only when present, so a null code sends no code object at all.
            val joinRequest = GroupMembershipDto(userId = userId, groupId = null, code = memberCode?.let { GroupCode(code = memberCode) }, codeEntryType = codeEntryType)
            val response = groupMembershipService.joinUserGroupMembership(ApiRequest(joinRequest))

            processDefaultResponse(response, "JoinGroupMembershipRequest")
        } catch (e: Exception) {
            handleRequestException(e, "Request: Join Group")
        }
    }

    private suspend fun fetchGroupMemberDetailsFromWebService(groupId: String?): ApiResponse<List<GroupMemberDetails>> {
        return try {
            val response = groupMembershipService.getGroupMemberDetailsFields(groupId)

            processDefaultResponse(response, "GetGroupMemberDetailsRequest")
        } catch (e: Exception) {
            handleRequestException(e, "Request: Get Group Member details")
        }
    }

    internal suspend fun fetchGroupMembershipDetails(): ApiResponse<List<GroupMembershipDetail>> {
        return try {
            val response = groupMembershipService.getGroupMembershipDetails("me")

            processDefaultResponse(response, "GetGroupMembershipDetailsRequest")

        } catch (e: Exception) {
            handleRequestException(e, "Request: Get Group Membership details")
        }
    }

    private suspend fun setGroupMembershipDetailInWebService(groupMembershipDetailId: String?, groupMemberDetailId: String?, value: String?): ApiResponse<GroupMembershipDetail> {
        return try {
            val groupMembershipDetail = GroupMembershipDetail(null, groupMemberDetailId, null, "me", value, null)
            // A non-null detail id updates the existing record. A null id creates a new one
            // instead.
            val result = groupMembershipDetailId?.let {
                groupMembershipService.updateGroupMembershipDetail(it, ApiRequest(groupMembershipDetail))
            } ?: groupMembershipService.setGroupMembershipDetail(ApiRequest(groupMembershipDetail))

            processDefaultResponse(result, "SetGroupMembershipDetailsRequest")
        } catch (e: Exception) {
            handleRequestException(e, "Request: Set Group Membership Detail")
        }
    }

    private suspend fun deleteGroupMembershipDetailInWebService(groupMembershipDetailId: String?): ApiResponse<Unit> {
        return try {
            // A null id is sent as an empty string.
            val response = groupMembershipService.deleteGroupMembershipDetail(groupMembershipDetailId.orEmpty())

            if (response.isSuccessful) ApiResponse.successResponse(Unit) else checkErrors<Void?, Unit>(response, "DeleteGroupMembershipDetailsRequest")
        } catch (e: Exception) {
            handleRequestException<Unit>(e, "Request: Delete Group Membership Details")
        }
    }

    private suspend fun setSuppDetailInWebService(photoIds: List<String>?, groupMembershipDetailId: String?, groupMemberDetailSupplementId: String?): ApiResponse<GroupMembershipDetailSupplement> {
        return try {
            val setSupplementRequest = GroupMembershipDetailSupplement(
                    null,
                    groupMemberDetailSupplementId,
                    groupMembershipDetailId,
                    photoIds,
                    null,
                    null)
            val response = groupMembershipService.setDetailSupplementsRequest(ApiRequest(setSupplementRequest))

            processDefaultResponse(response, "SetDetailSupplementsRequest")
        } catch (e: Exception) {
            handleRequestException(e, "Request: Set Supp Detail")
        }
    }

    private suspend fun getGroupMembershipDetailSupplementsFromWebService(groupMembershipDetailId: String?): ApiResponse<List<GroupMembershipDetailSupplement>> {
        return executeDefaultRequest("GetGroupMembershipDetailSupplements", {
            groupMembershipService.getDetailSupplementsRequest(userId = "me", groupMembershipDetailId = groupMembershipDetailId)
        })
    }
    // endregion
}
