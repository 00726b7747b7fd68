/*
 * Fetches a leaderboard from the web service and keeps the last good list in local storage, so
 * that a failed call can still return data. getLeaderboard moves the work onto the injected
 * dispatcher and hands it to getLeaderboardFromWebService. That method builds the query map, calls
 * LeaderboardService and caches the list when the call succeeds. Requests without a userId use the
 * top slot, and requests with one use the around-user slot. An error response or a thrown
 * exception falls back to the matching slot before the error is returned.
 */
package com.talveno.android.data.repositories

import com.google.gson.reflect.TypeToken
import com.talveno.android.data.LocalDataManager
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.LeaderboardModel
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.data.services.LeaderboardService
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

@Singleton
class LeaderboardRepository @Inject constructor(
    private val leaderboardService: LeaderboardService,
    private val localDataManager: LocalDataManager,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : BaseRepository() {

    /**
     * Runs the request on the dispatcher, which is Dispatchers.IO unless another is injected, so a
     * caller on the main thread only suspends while the network and storage work happens.
     */
    suspend fun getLeaderboard(
        type: String?,
        userId: String?,
        offset: Int?,
        limit: Int?,
        level: Int?
    ): ApiResponse<List<LeaderboardModel>> {
        return withContext(dispatcher) {
            getLeaderboardFromWebService(type, userId, offset, limit, level)
        }
    }

    private suspend fun getLeaderboardFromWebService(
        type: String?,
        userId: String?,
        offset: Int?,
        limit: Int?,
        level: Int?
    ): ApiResponse<List<LeaderboardModel>> {
        return try {
            // The map's value type is nullable because type is stored even when it is null, while
            // the other parameters are added only when present. For example, type "weekly", userId
            // null, offset 0, limit 20 and level null give {type=weekly, offset=0, limit=20}.
            val requestParams = HashMap<String, String?>()
            requestParams["type"] = type

            userId?.let { requestParams["userId"] = it }
            offset?.let { requestParams["offset"] = it.toString() }
            limit?.let { requestParams["limit"] = it.toString() }
            level?.let { requestParams["level"] = it.toString() }

            val response = leaderboardService.getLeaderboard(options = requestParams)
            // On success the body is marked SUCCESS in place, and its list is cached before that
            // same body is returned.
            if (response.isSuccessful) {
                response.body().apply {
                    this?.responseStatus = ResponseStatus.SUCCESS
                }
                // Whether userId is present picks the cache slot: no userId means the top list,
                // and otherwise it is the list around that user. A null data field is stored as an
                // empty list, and this overwrites any earlier cache in that slot.
                if (userId == null) {
                    val leaderboard =
                        response.body()?.data ?: ArrayList<LeaderboardModel>()
                    localDataManager.saveObject(
                        "dbLeaderboardTop",
                        leaderboard
                    )
                } else {
                    val leaderboard =
                        response.body()?.data ?: ArrayList<LeaderboardModel>()
                    localDataManager.saveObject(
                        "dbLeaderboardAroundUser",
                        leaderboard
                    )
                }
                response.body()!!
            } else {
                // Holds the error result built by BaseRepository. It is returned unchanged unless
                // a cached list for the matching slot replaces it.
                val errorResponse = checkErrors<ApiResponse<List<LeaderboardModel>>, List<LeaderboardModel>>(response, "GetLeaderboardRequest", true)
                var apiResponse = errorResponse
                // Fall back to the cached leaderboard when one is stored
                if (userId == null &&
                    localDataManager.containsObject("dbLeaderboardTop")
                ) {
                    Timber.d("Switching to getting local top leaderboard")
                    // TypeToken keeps the List<LeaderboardModel> element type at runtime, which a
                    // plain class literal loses to erasure, so the stored list can be read back
                    // with its element type.
                    val topLeaderboardType = object : TypeToken<List<LeaderboardModel>>() {}.type
                    val storedLeaderboard =
                        localDataManager.getObject(
                            "dbLeaderboardTop",
                            topLeaderboardType
                        ) as List<LeaderboardModel>
                    apiResponse = ApiResponse.successResponse(storedLeaderboard)
                } else {
                    // The around-user slot only answers requests that carry a userId.
                    if (userId != null && localDataManager.containsObject(
                            "dbLeaderboardAroundUser"
                        )
                    ) {
                        Timber.d("Switching to getting local around user leaderboard")
                        val aroundUserLeaderboardType = object : TypeToken<List<LeaderboardModel>>() {}.type
                        val storedLeaderboard =
                            localDataManager.getObject(
                                "dbLeaderboardAroundUser",
                                aroundUserLeaderboardType
                            ) as List<LeaderboardModel>
                        apiResponse = ApiResponse.successResponse(storedLeaderboard)
                    }
                }
                // This is either the error from checkErrors or, when the matching slot was stored,
                // the cached list wrapped by successResponse.
                apiResponse
            }
        } catch (e: Exception) {
            // Exceptions from the call or from caching take the same fallback as an error
            // response. Only the top path logs the exception. Each fallback returns directly, so
            // the handler below is skipped.
            if (userId == null &&
                localDataManager.containsObject("dbLeaderboardTop")
            ) {
                Timber.e(e)
                Timber.d("Switching to getting local top leaderboard")
                val topLeaderboardType = object : TypeToken<List<LeaderboardModel>>() {}.type
                val storedLeaderboard =
                    localDataManager.getObject(
                        "dbLeaderboardTop",
                        topLeaderboardType
                    ) as List<LeaderboardModel>
                return ApiResponse.successResponse(storedLeaderboard)
            } else {
                if (userId != null && localDataManager.containsObject(
                        "dbLeaderboardAroundUser"
                    )
                ) {
                    val aroundUserLeaderboardType = object : TypeToken<List<LeaderboardModel>>() {}.type
                    val storedLeaderboard =
                        localDataManager.getObject(
                            "dbLeaderboardAroundUser",
                            aroundUserLeaderboardType
                        ) as List<LeaderboardModel>
                    return ApiResponse.successResponse(storedLeaderboard)
                }
            }
            // Reached only when no cache exists for the slot that userId selects, and its result
            // becomes the function's return value.
            handleRequestException(e, "Request: Get Leaderboard")
        }
    }
}
