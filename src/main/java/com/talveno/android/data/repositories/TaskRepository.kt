package com.talveno.android.data.repositories

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.LocalDataManager
import com.talveno.android.data.SystemResourceProvider
import com.talveno.android.data.db.TaskDao
import com.talveno.android.data.models.ApiRequest
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.CreateTaskRequest
import com.talveno.android.data.models.MappableOperation
import com.talveno.android.data.models.ReportType
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.data.models.ScheduleModel
import com.talveno.android.data.models.TaskActionModel
import com.talveno.android.data.models.TaskModel
import com.talveno.android.data.models.TaskStatus
import com.talveno.android.data.models.TaskToken
import com.talveno.android.data.models.TaskType
import com.talveno.android.data.services.TaskService
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.utils.onlyDate
import java.io.IOException
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import retrofit2.Response
import timber.log.Timber

/**
 * Subclass of [BaseRepository] specific to Tasks and the like
 */
@Singleton
class TaskRepository @Inject constructor(
    @PublishedApi internal val taskDao: TaskDao,
    private val taskService: TaskService,
    private val localDataManager: LocalDataManager,
    private val systemResourceProvider: SystemResourceProvider,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : BaseRepository() {


    /**
     * Asynchronous method to retrieve Tasks for the provided date.
     *
     * @param forDate Date for which to retrieve Tasks.
     *
     * @return an [ApiResponse] object with the included list of [TaskModel] instances
     */

    suspend fun getTasksForDate(forDate: String): ApiResponse<List<TaskModel>> {
        // Every public entry point switches to the injected dispatcher, which is Dispatchers.IO
        // unless another is injected, so the DAO and network calls below never run on the caller's
        // thread.
        return withContext(dispatcher) {
           TasksForDateQuery(forDate, this@TaskRepository).load()
        }
    }

    /**
     * Asynchronous method to retrieve Tasks for the provided date and types, only from local storage
     *
     * @param forDate Date for which to retrieve Tasks.
     * @param types the types of the tasks to be retrieved.
     *
     * @return an [ApiResponse] object with the included list of [TaskModel] instances
     */
    suspend fun getLocalTasksForDateAndType(forDate: String, types: List<TaskType>): ApiResponse<List<TaskModel>> {
        return withContext(dispatcher) {
            ApiResponse.successResponse(taskDao.getTaskForDateAndType(forDate, types))
        }
    }

    /**
     * Asynchronous method to retrieve Tasks for the provided date range and types
     *
     * @param fromDate First date of the range.
     * @param toDate Last date of the range.
     * @param types the types of the tasks to be retrieved.
     *
     * @return an [ApiResponse] object with the included list of [TaskModel] instances
     */
    suspend fun getTasksForRangeAndType(
        fromDate: String,
        toDate: String,
        types: List<TaskType>
    ): ApiResponse<List<TaskModel>> {
        return withContext(dispatcher) {
            TasksForRangeAndTypeQuery(fromDate, toDate, types, this@TaskRepository).load()

        }
    }


    /**
     * Asynchronous method to retrieve onboarding Tasks for the provided [forDate], from local storage,
     * or from the backend when none are stored locally.
     *
     * @return an [ApiResponse] object with the included list of filtered [TaskModel] instances
     */
    suspend fun getTutorialTasks(forDate: String): ApiResponse<List<TaskModel>> {
        return withContext(dispatcher) {
            Timber.d("Getting tutorial tasks")
            // Stored tutorial tasks are returned as is. Only when none are stored does it go to
            // the backend, and shouldFlushCache = false keeps the rest of the cache.
            var tasks = taskDao.getTutorialTasks(forDate)

            if (tasks.isNotEmpty()) {
                return@withContext ApiResponse.successResponse(tasks)
            } else {
                // If the fetch fails and the local fallback returns no list, data is null and the
                // fetch response is returned as is.
                val fetched = fetchTasksFromWebService(forDate, shouldFlushCache = false)
                val myTasks = fetched.data ?: return@withContext fetched
                // The fetch may fall back to local tasks of any kind, so the tutorial filter is
                // applied to whatever comes back.
                val tutorialTasks = myTasks.filter { it.tutorial == true }
                return@withContext ApiResponse.successResponse(tutorialTasks)
            }
        }
    }


    /**
     * Asynchronous method to retrieve Tasks for the provided date, from the backend or local storage
     * if that call fails for any reason.
     *
     * @param forDate Date for which to retrieve Tasks.
     *
     * @return an [ApiResponse] object with the included list of [TaskModel] instances
     */
    suspend fun getTasks(
        forDate: String?,
        fromDate: String? = null,
        toDate: String? = null,
        types: List<TaskType>? = null,
        dateSpan: String? = null,
        shouldFlushCache: Boolean = false
    ): ApiResponse<List<TaskModel>> {
        return withContext(dispatcher) {
            fetchTasksFromWebService(
                forDate = forDate,
                fromDate = fromDate,
                toDate = toDate,
                types = types,
                dateSpan = dateSpan,
                shouldFlushCache = shouldFlushCache
            )
        }
    }


    /**
     * Asynchronous method to complete the Task with the included [taskId].
     *
     * @param taskId Universal ID for the Task to complete.
     * @param taskActions a List with the action we are performing.
     * @param forceCompletion Whether to force the completion when there's no connection.
     *
     * @return an [ApiResponse] object with the resulting [TaskModel]
     */
    suspend fun completeTask(
        taskId: String? = null,
        taskActions: List<MappableOperation<TaskActionModel>>,
        forceCompletion: Boolean
    ): ApiResponse<TaskModel> {
        return withContext(dispatcher) {
            // A null taskId is sent as an empty string.
            completeTaskInWebService(taskId ?: "", taskActions, forceCompletion = forceCompletion)
        }
    }


    /**
     * Asynchronous method to create a new task from a schedule.
     *
     * @param scheduleModel Schedule for which to create the Task.
     *
     * @return an [ApiResponse] object with the created [TaskModel]
     */
    suspend fun createTask(scheduleModel: ScheduleModel): ApiResponse<TaskModel> {
        return withContext(dispatcher) {
            createTaskInWebService(scheduleModel)
        }
    }


    //region Implementations

    /**
     * Asynchronous method to retrieve Tasks for the provided date, from the backend or local storage
     * if that call fails for any reason.
     *
     * @param forDate Date for which to retrieve Tasks.
     * @param types List of types of task
     *
     * @return an [ApiResponse] object with the included list of [TaskModel] instances
     */
    private suspend fun fetchTasksFromWebService(
        forDate: String?,
        fromDate: String? = null,
        toDate: String? = null,
        types: List<TaskType>? = null,
        dateSpan: String? = null,
        shouldFlushCache: Boolean

    ): ApiResponse<List<TaskModel>> {
        // Declared outside the first try so the second try can read the response. Request-building
        // or network errors go to the local fallback before any response exists.
        var response: Response<ApiResponse<List<TaskModel>>>
        try {
            // Build request params
            val params = HashMap<String, String>()
            // Task types are sent as a separate list argument, not as entries in the params map.
            var task_types = ArrayList<String>()
            forDate?.let { params["date"] = it } ?: null
            fromDate?.let { params["fromDate"] = it } ?: null
            toDate?.let { params["toDate"] = it } ?: null
            types?.let {
                for (taskType in it) {
                    task_types.add(taskType.toString())
                }
            } ?: null
            dateSpan?.let { params["dateSpan"] = it } ?: null

            Timber.w("Params to request: $params")
            Timber.d("For tasktypes req: $types")

            // Attempt service request
            response =
                taskService.getTasks(
                    options = params,
                    types = task_types
                )
        } catch (exc: Exception) {
            // Switch to local data on failure
            return fallbackTasks(exc, forDate, fromDate, toDate, types, dateSpan = dateSpan)
        }


        return try {
            // Runs on every fetch that got a response, before the status is checked, so pending
            // health completions are pushed even on a 401. Anything it throws lands in the catch
            // below and the local fallback.
            syncTasks()
            if (!response.isSuccessful) {
                // An authorization failure never falls back to cached data.
                if (response.code() == 401) {
                    return checkErrors(response, "GetTasksRequest")
                }

                // A dateSpan always reads the current Monday-to-Sunday week, ignoring fromDate and
                // toDate. A plain forDate reads the fixed type list below and ignores the types
                // argument.
                val localData = if (dateSpan != null) {
                    val fromDate = weekDates().first
                    val toDate = weekDates().second
                    types?.let { taskDao.getTaskForRangeAndType(fromDate, toDate, it) }
                        ?: taskDao.getTaskForRange(fromDate, toDate)
                } else {
                    forDate?.let {
                        taskDao.getTaskForDateAndType(
                            it, listOf(
                                TaskType.MEDICATION, TaskType.HEALTH, TaskType.MEASUREMENT,
                                TaskType.PHYSIO, TaskType.SCRIPT, TaskType.BONUS
                            )
                        )
                    } ?: run {
                        // With neither dateSpan nor forDate, a missing fromDate or toDate defaults
                        // to today.
                        types?.let {
                            taskDao.getTaskForRangeAndType(
                                fromDate ?: onlyDate(Date()),
                                toDate ?: onlyDate(Date()),
                                it
                            )
                        } ?: taskDao.getTaskForRange(
                            fromDate ?: onlyDate(Date()),
                            toDate ?: onlyDate(Date())
                        )
                    }
                }

                if (localData.isNotEmpty()) {
                    // A 503 for a week request still returns the cached week, flagged as downtime
                    // so callers can tell it apart from fresh data.
                    return if (dateSpan != null && response.code() == 503) {
                        ApiResponse.serverDowntimeError(localData)
                    } else {
                        ApiResponse.successResponse(localData)
                    }
                }

                // Cached data is only shown when there is some; an empty cache surfaces the server
                // error instead.
                return checkErrors(response, "GetTasksRequest")
            }

            // Validate response and update locally
            response.body()?.responseStatus = ResponseStatus.SUCCESS

            response.body()?.data?.let {
                try {
                    // Server copies are marked synced before they are stored. A flush deletes the
                    // whole table, and only when the body has data.
                    it.forEach { task -> task.isSync = true }

                    if (shouldFlushCache) {
                        taskDao.deleteAll()
                    }

                    // A database failure here is ignored and the server body is still returned.
                    taskDao.insertAll(it)
                } catch (e: Exception) {}
            }

            // A null body makes this throw, and the catch below then serves local data.
            response.body()!!
        } catch (exc: Exception) {
            fallbackTasks(
                exc,
                forDate,
                fromDate,
                toDate,
                types,
                dateSpan = dateSpan
            )
        }
    }

    private suspend fun fallbackTasks(
        exc: Exception,
        forDate: String?,
        fromDate: String? = null,
        toDate: String? = null,
        types: List<TaskType>? = null,
        dateSpan: String? = null
    ): ApiResponse<List<TaskModel>> {

        // Retrieve data locally if possible
        Timber.d("Switching to local Tasks")

        // The fallback follows the same order as the non-success path: week if dateSpan is set,
        // else the fixed types for forDate, else a range defaulting to today.
        val list = dateSpan?.let {
            val fromDate = weekDates().first
            val toDate = weekDates().second
            types?.let { taskDao.getTaskForRangeAndType(fromDate, toDate, it) }
                ?: taskDao.getTaskForRange(fromDate, toDate)
        }
            ?: forDate?.let {
                taskDao.getTaskForDateAndType(
                    it, listOf(
                        TaskType.MEDICATION,
                        TaskType.HEALTH,
                        TaskType.MEASUREMENT,
                        TaskType.PHYSIO,
                        TaskType.SCRIPT,
                        TaskType.BONUS
                    )
                )
            }
            ?: run {
                types?.let {
                    taskDao.getTaskForRangeAndType(
                        fromDate ?: onlyDate(Date()),
                        toDate ?: onlyDate(
                            Date()
                        ), it
                    )
                } ?: run {
                    taskDao.getTaskForRange(
                        fromDate ?: onlyDate(Date()),
                        toDate ?: onlyDate(
                            Date()
                        )
                    )
                }
            } ?: emptyList()

        if (list.isNotEmpty()) {
            // Return
            return ApiResponse.successResponse<List<TaskModel>>(list)
        } else {

            // Return connection failure error from local storage
            return if (exc.message?.contains("resolve host") == true) {
                val errMsg =
                    TalveNoApplication.getInstance().getString(R.string.generic_error)
                ApiResponse.errorResponse(errMsg)
            } else {
                handleRequestException(
                    exc,
                    "Request: Get Tasks"
                )
            }
        }
    }

    // Use Calendar to get the Monday of the current week and the Sunday of that week.
    private fun weekDates(): Pair<String, String> {
        // Weeks run Monday to Sunday whatever the locale's first day is. On a Wednesday it steps
        // back 2 days to Monday, then forward 6 to Sunday. On a Sunday it goes back 6, then
        // forward 6 to the same day.
        val calendar = Calendar.getInstance()
        // Go back to the Monday of the current week.
        while (calendar[Calendar.DAY_OF_WEEK] != Calendar.MONDAY) {
            calendar.add(Calendar.DATE, -1)
        }
        val monday = onlyDate(calendar.time)
        // Move forward to Sunday
        while (calendar[Calendar.DAY_OF_WEEK] != Calendar.SUNDAY) {
            calendar.add(Calendar.DATE, +1)
        }
        val sunday = onlyDate(calendar.time)
        return Pair(monday, sunday)
    }

    /**
     * Attempts to sync unsynced tasks in the local DB.
     */
    private suspend fun syncTasks() {
        // Only health tasks are retried here. They are read before the connectivity check, and
        // nothing is sent while offline.
        val unsyncedTasks = taskDao.getUnsyncTasks().filter { it.type.isHealth() }
        // Connection is enabled
        // It is only retrying health tasks
        if (!systemResourceProvider.hasInternetConnection()) return
        Timber.d("Trying to sync ${unsyncedTasks.size} tasks")
        unsyncedTasks.forEach {
            // The flag is stored before the request and cleared again if the call fails, so each
            // task is sent once per sync (plus the single retry inside completeTaskInWebService).
            it.isSync = true
            taskDao.update(it)
            val unSyncedTaskActions =
                it.taskOperations ?: emptyList<MappableOperation<TaskActionModel>>()
            val result =
                completeTaskInWebService(it.taskId, unSyncedTaskActions, isTryingToSync = true)
            if (result.responseStatus != ResponseStatus.SUCCESS) {
                it.isSync = false
                taskDao.update(it)
            }
        }
    }

    /**
     * Asynchronous method to complete the Task with the included [taskId].
     *
     * @param taskId Universal ID for the Task to complete.
     * @param taskActions a List with the action we are performing.
     * @param isTryingToSync a Bool to flag we are trying to re-sync this task
     * @param forceCompletion Whether to force the completion when there's no connection.
     *
     * @return an [ApiResponse] object with the resulting [TaskModel]
     */
    private suspend fun completeTaskInWebService(
        taskId: String,
        taskActions: List<MappableOperation<TaskActionModel>>,
        isTryingToSync: Boolean = false,
        isRetrying: Boolean = false,
        forceCompletion: Boolean = false
    ): ApiResponse<TaskModel> {
        var response: Response<ApiResponse<TaskModel>>
        try {
            // Attempt service request
            val gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create()

            val json = JsonObject()
            json.add("taskActions", gson.toJsonTree(taskActions))

            response = taskService.completeTask(
                taskId,
                ApiRequest(json)
            )
        } catch (exc: Exception) {
            return handleTaskCompletionFailure(
                exc,
                taskId,
                taskActions,
                isTryingToSync,
                isRetrying,
                forceCompletion
            )
        }

        // Validate response and update locally
        return try {
            if (!response.isSuccessful) {
                // With forceCompletion, checkErrors runs with alerts skipped and its result is
                // discarded. The task is then completed locally.
                if (forceCompletion) {
                    checkErrors<ApiResponse<TaskModel>, TaskModel>(response, "UpdateTaskRequest", skipAlert = true)
                    markTaskAsCompleteInDisk(taskId, taskActions)
                } else {
                    // A non-success response is retried exactly once. The second call has
                    // isRetrying = true, so the recursion stops there and returns a connection
                    // error.
                    if (isRetrying) {
                        checkErrors<ApiResponse<TaskModel>, TaskModel>(response, "UpdateTaskRequest", skipAlert = true)
                        ApiResponse.connectionError<TaskModel>(null)
                    } else {
                        AnalyticsHelper.trackEvent(
                            AnalyticsEvents.RETRY_REQUEST, hashMapOf(
                                AnalyticsProperty.STATUS_CODE to response.code()
                            )
                        )
                        completeTaskInWebService(
                            taskId,
                            taskActions,
                            isTryingToSync = isTryingToSync,
                            isRetrying = true,
                            forceCompletion = forceCompletion
                        )
                    }
                }
            } else {
                // Store recently completed task
                response.body()?.responseStatus = ResponseStatus.SUCCESS

                // Recently completed ids are kept as a JSON list under this key.
                val type = object : TypeToken<ArrayList<String?>?>() {}.type
                var localStringList =
                    localDataManager.getObject(
                        "keyRecentCompletedTaskIds",
                        type
                    ) as ArrayList<String>?
                response.body()?.data?.let {
                    it.isSync = true
                    // Duplicate persistent actions are removed before the server copy is saved.
                    removeDuplicateTaskActionsFromLocalDisk(it)
                    taskDao.update(it)
                }
                if (localStringList != null) {

                    // With 12 stored ids, drop(2) keeps the newest 10 before this id is appended.
                    if (localStringList.size >= 10) {
                        // Keep the last 10 task ids
                        localStringList =
                            localStringList.drop(localStringList.size - 10) as ArrayList<String>
                    }

                    (localStringList).add(taskId)
                    localDataManager.saveObject("keyRecentCompletedTaskIds", localStringList)
                } else {
                    // The first completion starts the list with this single id.
                    localDataManager.saveObject(
                        "keyRecentCompletedTaskIds",
                        listOf(taskId)
                    )
                }

                response.body()!!
            }
        } catch (exc: Exception) {
            handleTaskCompletionFailure(
                exc,
                taskId,
                taskActions,
                isTryingToSync,
                isRetrying,
                forceCompletion
            )
        }
    }

    /**
     * Private helper to handle a failure when attempting to complete a task in web service
     */
    private suspend fun handleTaskCompletionFailure(
        exc: Exception,
        taskId: String,
        taskActions: List<MappableOperation<TaskActionModel>>,
        isTryingToSync: Boolean,
        isRetrying: Boolean,
        forceCompletion: Boolean
    ): ApiResponse<TaskModel> {
        // Retry on failure
        return if (forceCompletion) {
            markTaskAsCompleteInDisk(taskId, taskActions)
        } else {
            if (isRetrying) {
                // Only an IOException on the retry is reported as a connection error.
                return if (exc is IOException) {
                    ApiResponse.connectionError(null)
                } else {
                    handleRequestException(exc, "Request: Complete Task")
                }
            } else {
                // No status code is recorded here because no response was received.
                AnalyticsHelper.trackEvent(AnalyticsEvents.RETRY_REQUEST)
                completeTaskInWebService(
                    taskId,
                    taskActions,
                    isTryingToSync = isTryingToSync,
                    isRetrying = true,
                    forceCompletion = forceCompletion
                )
            }
        }
    }

    /**
     * Asynchronous method to create a new task from a schedule.
     *
     * @param scheduleModel Schedule for which to create the Task.
     *
     * @return an [ApiResponse] object with the created [TaskModel]
     */
    private suspend fun createTaskInWebService(scheduleModel: ScheduleModel): ApiResponse<TaskModel> {
        var response: Response<ApiResponse<TaskModel>>
        try {
            // Attempt service request

            val taskToken: TaskToken =
                TaskToken(
                    null,
                    null,
                    complete = true,
                    online = true,
                    reportType = ReportType.FULL,
                    completedAtTimeZone = TimeZone.getDefault().id
                )


            // A schedule without an action sends a null actionId.
            val taskAction = TaskActionModel(null, null, taskToken, null, actionId = scheduleModel.action?.actionId)

            // Task type is always medication
            val taskTypeString = TaskType.MEDICATION
            // Date, time and timezone all come from the device's current local clock and default
            // zone.
            val createTaskRequest = CreateTaskRequest(
                taskType = taskTypeString, performNow = true,
                timeOfDay = LocalTime.now().toString(), date = LocalDate.now().toString(),
                taskActions = listOf(taskAction)
            )
            response = taskService.createTask(ApiRequest(createTaskRequest))
        } catch (exc: Exception) {
            return handleRequestException(exc, "Request: Create Task")
        }

        // Validate response and update locally
        return try {
            // Create is not retried and has no local fallback. A non-success goes to checkErrors
            // with the alert skipped.
            if (!response.isSuccessful) checkErrors(
                response,
                "CreateTaskRequest",
                skipAlert = true
            ) else {
                response.body()?.responseStatus = ResponseStatus.SUCCESS
                response.body()?.data?.let {
                    it.isSync = true
                    taskDao.insert(it)
                }
                response.body()!!
            }
        } catch (exc: Exception) {
            handleRequestException(exc, "Request: Create Task")
        }
    }

    /**
     * Asynchronous method to mark a task as complete in the local db. It is primarily used
     *  when the the task isn't completed in the web service and internet connectivity
     *  is not available.
     *
     * @param taskId Universal ID for the Task to complete.
     * @param taskActions a List with the action we are performing.
     *
     * @return an [ApiResponse] object with the updated [TaskModel]
     */
    private suspend fun markTaskAsCompleteInDisk(
        taskId: String,
        taskActions: List<MappableOperation<TaskActionModel>>
    ): ApiResponse<TaskModel> {

        // An unknown taskId updates nothing and returns a success response with null data.
        val task = taskDao.findById(taskId)
        task?.apply {
            status = TaskStatus.COMPLETE
            isSync = false
            taskOperations = taskActions
        }
        Timber.d("Updating task in the local db: $task")

        task?.let {
            // update tasks
            taskDao.update(it)
            removeDuplicateTaskActionsFromLocalDisk(it)
            val taskDate = it.date

            // tasks for the same day
            var dayTasks = taskDao.getTaskForDate(taskDate)
            val healthTasks = dayTasks.filter {
                it.type.isHealth()
            }

            // Only update the daily and bonus tasks once every health task is complete
            if (healthTasks.all {it.status == TaskStatus.COMPLETE})   {

                // get the current daily task
                val offlineDailyTask: TaskModel? =
                    dayTasks.firstOrNull { it.type == TaskType.DAILY }

                // get the current bonus task
                val offlineBonusTask: TaskModel? =
                    dayTasks.firstOrNull { it.type == TaskType.BONUS }
                Timber.d("DAILY OFFLINE TASK: $offlineDailyTask")

                // if the task is present in the disk
                offlineDailyTask?.let {
                    // update the task status
                    it.status = TaskStatus.COMPLETE
                    // Left unsynced so the local state is not treated as confirmed by the server.
                    it.isSync = false
                    taskDao.update(it)
                }

                // if the task is present in the disk
                offlineBonusTask?.let {
                    // update the task status
                    it.status = TaskStatus.AVAILABLE
                    it.isSync = false
                    taskDao.update(it)
                }
            }

        }
        return ApiResponse.successResponse<TaskModel>(task)
    }

    /**
     * This function removes from the local disk the tasks that share an action with a persistent
     * action of the finished task, but through a different task action.
     *
     */
    private suspend fun removeDuplicateTaskActionsFromLocalDisk(task: TaskModel) {
        val persistentTaskActions =
            task.taskActions.filter { it.persistUntilComplete == true }

        // Returning early avoids loading every stored task when nothing persists.
        if (persistentTaskActions.isEmpty()) return

        // All Tasks Local
        val allTasksRemote = taskDao.getAllTasks()

        persistentTaskActions.forEach { taskAction ->
            // Get all Tasks Actions with the same actionId but different taskActionId
            allTasksRemote.filter { task ->
                task.taskActions.any {
                    // When both actionIds are null, == treats them as equal, so such tasks match
                    // too.
                    it.action?.actionId == taskAction.action?.actionId && it.taskActionId != taskAction.taskActionId
                }
            }.forEach { task ->
                // Delete Task That has duplicate Action
                taskDao.delete(task)
            }
        }
    }
}
