/*
 * Serves level data cache-first: getLevelsInfo returns the level list stored locally under
 * "dbLevels" when present and refreshes it from LevelService in a separate coroutine, otherwise it
 * fetches the list directly. A successful fetch writes the list back to local storage, so later
 * calls read it from there. markUserLevelAsSeen sets the seen flag on the given model and sends it
 * to the server through the base class's request helper. Public calls run on the injected
 * dispatcher, IO by default.
 */
package com.talveno.android.data.repositories.impl

import com.google.gson.reflect.TypeToken
import com.talveno.android.data.LocalDataManager
import com.talveno.android.data.models.ApiRequest
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.LevelModel
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.data.models.UserLevelModel
import com.talveno.android.data.repositories.BaseRepository
import com.talveno.android.data.repositories.LevelRepository
import com.talveno.android.data.services.LevelService
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class LevelRepositoryImpl @Inject constructor(
    private val levelService: LevelService,
    private val localDataManager: LocalDataManager,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : BaseRepository(), LevelRepository {

    override suspend fun getLevelsInfo(): ApiResponse<List<LevelModel>> = withContext(dispatcher) {

        // Check in the local storage, if available return it and call to the server in background
        val listType = object : TypeToken<List<LevelModel>>() {}.type
        // Null means no level list has been saved under this key yet, which sends the call to the
        // web service path below.
        val localLevels = localDataManager.getObject("dbLevels", listType) as List<LevelModel>?
        if (localLevels != null) {
            // The refresh runs in a new scope, so the caller gets the cached list at once and
            // never sees the network result; its only effect here is updating the cache.
            CoroutineScope(dispatcher).launch { // call to the server in background
                getLevelsInfoFromWebService()
            }
            return@withContext ApiResponse.successResponse(localLevels)
        }

        // Else get in the web service
        Timber.d("Getting levels from webservice")
        return@withContext getLevelsInfoFromWebService()
    }

    override suspend fun markUserLevelAsSeen(userLevelModel: UserLevelModel): ApiResponse<UserLevelModel> = withContext(dispatcher) {
        // The caller's object is changed before the request, so it shows seen as true even if the
        // update fails.
        userLevelModel.seen = true
        return@withContext updateUserLevelInWebService(userLevelModel)
    }

    // region Internal Methods


    private suspend fun getLevelsInfoFromWebService(): ApiResponse<List<LevelModel>> {
        try {
            val response = levelService.getLevels()
            if (response.isSuccessful) {
                response.body()?.responseStatus = ResponseStatus.SUCCESS
                // Only the data list is saved, under the same key getLevelsInfo reads.
                response.body()?.data?.let { localDataManager.saveObject("dbLevels", it) }
                return response.body()!!
            }
            // Non-success HTTP responses go to checkErrors with a request tag instead of being
            // returned.
            return checkErrors(response,"GetLevelsRequest")
        } catch (exception: Exception) {
            // Exceptions from the call are turned into an ApiResponse here rather than thrown to
            // the caller.
            return handleRequestException(exception,"Request: Get Levels")
        }
    }

    private suspend fun updateUserLevelInWebService(userLevelModel: UserLevelModel): ApiResponse<UserLevelModel> {
        // Call to the webservice to update the user level
        val request = ApiRequest(userLevelModel)
        return executeDefaultRequest("UpdateUserLevelsRequest", {
            levelService.updateUserLevel(userLevelModel.userLevelId, request)
        })
    }

    // endregion
}
