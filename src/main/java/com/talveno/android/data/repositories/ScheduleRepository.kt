/*
 * Serves schedule data as ApiResponse results by calling ScheduleService on the injected
 * dispatcher, with each public suspend function delegating to a private web-service helper. Reads
 * use a list stored under the "dbSchedule" key. getUserSchedule can return that list directly,
 * getScheduleById searches it first, and a failed or throwing list fetch falls back to it. Only a
 * successful list fetch with non-null data writes that key. A successful delete also clears
 * TaskDao. Error results come from BaseRepository's checkErrors, processDefaultResponse and
 * handleRequestException.
 */
package com.talveno.android.data.repositories

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.talveno.android.data.LocalDataManager
import com.talveno.android.data.db.TaskDao
import com.talveno.android.data.models.ApiRequest
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.data.models.ScheduleModel
import com.talveno.android.data.services.ScheduleService
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.threeten.bp.LocalDate
import timber.log.Timber

@Singleton
class ScheduleRepository @Inject constructor(
        private val scheduleService: ScheduleService,
        private val localDataManager: LocalDataManager,
        private val taskDao: TaskDao,
        private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
) : BaseRepository() {

    /**
     * When fromLocalCache is true and a stored list exists, it is returned as success with no
     * network call. Otherwise, including when the key is absent, the network fetch runs, and that
     * fetch may still fall back to the cache.
     */
    suspend fun getUserSchedule(fromLocalCache: Boolean = false) = withContext(dispatcher) {
        if (fromLocalCache) {
            if (localDataManager.containsObject("dbSchedule")) {
                // The TypeToken keeps the full generic list type for getObject, which a plain
                // class literal would lose to erasure; the cast that follows is unchecked.
                val listType = object : TypeToken<List<ScheduleModel?>?>() {}.type
                val scheduleList = localDataManager.getObject("dbSchedule", listType) as List<ScheduleModel>?
                return@withContext ApiResponse.successResponse(scheduleList)
            }
        }

        return@withContext fetchScheduleFromWebService()
    }

    /**
     * Only a missing cache or a scheduleId with no match leads to the single-schedule request. A
     * cached hit is returned as stored, without a refresh.
     */
    suspend fun getScheduleById(scheduleId: String) = withContext(dispatcher) {
        if (localDataManager.containsObject("dbSchedule")) {

            val listType = object : TypeToken<List<ScheduleModel?>?>() {}.type
            val scheduleList = localDataManager.getObject("dbSchedule", listType) as List<ScheduleModel>?
            val schedule = scheduleList?.find { it.scheduleId == scheduleId }

            // A null find result skips the early return. For example, scheduleId "42" absent from
            // a cached list of three schedules goes to the network.
            schedule?.let {
                return@withContext ApiResponse.successResponse(it)
            }
        }

        return@withContext fetchScheduleByIdFromWebService(scheduleId)
    }

    suspend fun addSchedules(schedules: List<ScheduleModel>) = withContext(dispatcher) {
        return@withContext addSchedulesInWebService(schedules)
    }

    suspend fun deleteSchedule(scheduleId: String) = withContext(dispatcher) {
        return@withContext deleteScheduleFromWebService(scheduleId)
    }

    suspend fun updateSchedule(schedule: ScheduleModel) = withContext(dispatcher) {
        return@withContext updateScheduleInWebService(schedule)
    }



    private suspend fun fetchScheduleFromWebService(): ApiResponse<List<ScheduleModel>> {
        return try {
            val response = scheduleService.getMySchedule()

            if (response.isSuccessful) {
                // On success the body is marked SUCCESS, and its non-null data replaces the cached
                // list; a null body skips both steps.
                response.body()?.apply { responseStatus = ResponseStatus.SUCCESS }?.let { responseBody ->
                    responseBody.data?.let { localDataManager.saveObject("dbSchedule", it) }
                }
                // body() is read again and asserted non-null, so a successful response with no
                // body throws here and is handled by the catch, which serves the cache.
                response.body()!!
            } else {
                // Fall back to the cached schedule when the request fails
                val listType = object : TypeToken<List<ScheduleModel?>?>() {}.type
                val scheduleList = localDataManager.getObject("dbSchedule", listType) as List<ScheduleModel>?

                scheduleList?.let {
                    // checkErrors is called with the true flag, but its return value is discarded
                    // and the cached list is returned instead.
                    checkErrors<ApiResponse<List<ScheduleModel>>, List<ScheduleModel>>(response, "GetSchedulesRequest", true)
                    Timber.d("Switching to getting local schedule")
                    return@fetchScheduleFromWebService ApiResponse.successResponse(it)
                }

                // With no cached list, the result of checkErrors is returned as the error
                // response.
                return@fetchScheduleFromWebService checkErrors(response, "GetSchedulesRequest")
            }
        } catch (e: Exception) {
            // Any exception also tries the cache first; handleRequestException builds the result
            // only when nothing is stored.
            val listType = object : TypeToken<List<ScheduleModel?>?>() {}.type
            val scheduleList = localDataManager.getObject("dbSchedule", listType) as List<ScheduleModel>?

            scheduleList?.let {
                Timber.d("Switching to getting local schedule")
                return@fetchScheduleFromWebService ApiResponse.successResponse(it)
            }
            return handleRequestException(e, "Request: Get Schedule")
        }
    }

    private suspend fun fetchScheduleByIdFromWebService(scheduleId: String): ApiResponse<ScheduleModel> {
        return try {
            val response = scheduleService.getSingleSchedule(
                scheduleId = scheduleId,
            )

            return processDefaultResponse(response, "GetScheduleRequest")
        } catch (e: Exception) {
            handleRequestException(e, "Request: Get Schedule")
        }
    }

    private suspend fun addSchedulesInWebService(schedules: List<ScheduleModel>): ApiResponse<List<ScheduleModel>> {
        return try {
            val request = ApiRequest(schedules)
            val response = scheduleService.createSchedules(
                    scheduleList = request
            )

            return processDefaultResponse(response, "CreateScheduleRequest")
        } catch (e: Exception) {
            handleRequestException(e, "Request: Add Schedule")
        }
    }


    private suspend fun deleteScheduleFromWebService(scheduleId: String): ApiResponse<String> {
        return try {
            // LocalDate.toString gives the device's current date in ISO yyyy-MM-dd form, which is
            // sent as updateDate.
            val deleteDate = LocalDate.now().toString()
            val response = scheduleService.deleteSchedule(
                    scheduleId = scheduleId,
                    updateDate = deleteDate
            )

            if (response.isSuccessful) {
                // taskDao.deleteAll runs after every successful delete, whatever the scheduleId.
                // The cached "dbSchedule" list is not changed here.
                taskDao.deleteAll()
                return ApiResponse.successResponse("Deleted")
            }
            return checkErrors(response, "RemoveScheduleRequest")
        } catch (e: Exception) {
            handleRequestException(e, "Request: Delete Schedule")
        }
    }

    private suspend fun updateScheduleInWebService(schedule: ScheduleModel): ApiResponse<ScheduleModel> {
        return try {
            // Without update operations, the schedule is serialized unchanged. Otherwise the same
            // JSON is reshaped before it is sent.
            val response = if (schedule.updateOperations == null) {
                val scheduleJson = Gson().toJsonTree(schedule)
                val request = ApiRequest(scheduleJson)
                scheduleService.updateSchedule(
                    scheduleId = schedule.scheduleId,
                    scheduleRequest = request
                )
            } else {
                // The API expects the update operations under "actions"
                val updateScheduleJson = Gson().toJsonTree(schedule)
                // The field is removed before "actions" is added, so the operations are sent only
                // once, under the new key. asJsonObject requires the schedule to serialize to a
                // JSON object.
                updateScheduleJson.asJsonObject.remove("updateOperations")
                updateScheduleJson.asJsonObject.add("actions", Gson().toJsonTree(schedule.updateOperations))
                val request = ApiRequest(updateScheduleJson)
                scheduleService.updateSchedule(
                    scheduleId = schedule.scheduleId,
                    scheduleRequest = request
                )
            }

            // Both branches share this conversion into an ApiResponse. An update leaves the cached
            // list unchanged.
            return processDefaultResponse(response, "EditScheduleRequest")
        } catch (e: Exception) {
            handleRequestException(e, "Request: Update Schedule")
        }
    }
}
