/*
 * Pulls health readings from the Google Fit history client into the app's clinical results, and
 * uses today's local results to auto-complete or announce matching tasks. A permissions object is
 * loaded once from local storage when the view model is built. It lists the measurement ids that
 * may sync, and every method reads the same instance. addPermission changes that instance in place
 * and writes it back. syncAllMeasurements runs syncMeasurement for each listed id and merges their
 * LiveData into one completion signal. getAutoCompletedTaskCandidates reads only local tasks and
 * results, pairs open tasks with unused results, completes the tasks that need no further input,
 * and turns each pair into a notification.
 */
package com.talveno.android.feature.health.hub.measurements

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.data.DataPoint
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataSource
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.request.DataReadRequest
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.LocalDataManager
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.ClinicalResultModel
import com.talveno.android.data.models.GoogleGitPermissions
import com.talveno.android.data.models.MappableOperation
import com.talveno.android.data.models.NotificationModel
import com.talveno.android.data.models.OperationType
import com.talveno.android.data.models.ReportType
import com.talveno.android.data.models.TaskActionModel
import com.talveno.android.data.models.TaskModel
import com.talveno.android.data.models.TaskStatus
import com.talveno.android.data.models.TaskToken
import com.talveno.android.data.models.TaskType
import com.talveno.android.data.repositories.ClinicalMeasurementRepository
import com.talveno.android.data.repositories.TaskRepository
import com.talveno.android.utils.GoogleFitHelper
import com.talveno.android.utils.onlyDate
import com.talveno.android.utils.toDate
import java.util.Date
import java.util.Random
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import org.threeten.bp.LocalDate
import timber.log.Timber

/**
 * Sync work runs in liveData builders on the default dispatcher, and pairing runs in
 * viewModelScope, so pairing is cancelled when the view model is cleared.
 */
class GoogleFitViewModel @Inject constructor(
    private val localDataManager: LocalDataManager,
    private var clinicalMeasurementRepository: ClinicalMeasurementRepository,
    private var taskRepository: TaskRepository
) : ViewModel() {

    /**
     * When nothing is stored under "keyGoogleFitPermissions", a default built from true and an
     * empty list is created and saved at once, so the next view model loads the same object
     * instead of making a new one.
     */
    private val googleFitPermissions =
        localDataManager.getObject("keyGoogleFitPermissions", GoogleGitPermissions::class.java)
            ?: GoogleGitPermissions(true, ArrayList()).also {
                localDataManager.saveObject(
                    "keyGoogleFitPermissions",
                    it
                )
            }


    /**
     * Answers from the in-memory object, which already includes any id added through addPermission
     * on this view model.
     */
    fun hasPermission(clinicalMeasurementId: String): Boolean {
        return googleFitPermissions.hasPermission(clinicalMeasurementId)
    }

    /**
     * The shared object is changed first and then saved whole under the same key, so later checks
     * here and later view models both see the new id.
     */
    fun addPermission(measurmentId: String) {
        googleFitPermissions.addPermission(measurmentId)
        localDataManager.saveObject("keyGoogleFitPermissions", googleFitPermissions)
    }

    /**
     * Reads one measurement's points from Google Fit and stores the points not yet known as
     * clinical results, then emits one response. The block runs only once the returned LiveData is
     * observed. It ends in success when the measurement has no Fit identifier, when nothing is
     * new, or after the repository add. Failures while building or reading the request become
     * error responses.
     */
    fun syncMeasurement(context: Context, clinicalMeasurementId: String, isFirstTime: Boolean): LiveData<ApiResponse<Unit>> =
        liveData(Dispatchers.Default) {

            Timber.i("About to request user measurements")
            // Only the first user measurement returned is used. An empty or failed response leaves
            // it null, which makes the identifier null and ends the sync as a success below.
            val userMeasurement = clinicalMeasurementRepository.getUserClinicalMeasurement(clinicalMeasurementId, 100).data?.firstOrNull()
            //Clinical measurement definition of the user measurement
            val measurement = userMeasurement?.clinicalMeasurement
            //Results that carry a provider id
            val filteredMeasurements = measurement?.clinicalResults?.filter { it.providerId != null }
            val googleFitMeasurement = measurement?.getGfitIdentifier(false)
            // The end is one day after today. A regular sync therefore starts 13 days before
            // today, and a first sync starts one year before tomorrow.
            val endDate = LocalDate.now().plusDays(1)
            val startDate = if (isFirstTime) endDate.minusYears(1) else endDate.minusDays(14)
            // A measurement with no Fit identifier has nothing to read, so it counts as done
            // rather than failed.
            if (googleFitMeasurement == null) {
                emit(ApiResponse.successResponse(Unit))
                return@liveData
            }

            Timber.d("Reading measurements  from $startDate to $endDate")

            val readRequest = try {
                when {
                    // Steps come from the derived estimated_steps stream of the
                    // com.google.android.gms package and are aggregated into one bucket per day,
                    // so each point is a daily total.
                    googleFitMeasurement == DataType.TYPE_STEP_COUNT_DELTA -> {
                        val stepsDataSource = DataSource.Builder()
                            .setAppPackageName("com.google.android.gms")
                            .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                            .setType(DataSource.TYPE_DERIVED)
                            .setStreamName("estimated_steps")
                            .build()
                        DataReadRequest.Builder()
                            .aggregate(
                                stepsDataSource,
                                DataType.AGGREGATE_STEP_COUNT_DELTA
                            )
                            .bucketByTime(1, TimeUnit.DAYS)
                            .setTimeRange(startDate.toDate().time, endDate.toDate().time, TimeUnit.MILLISECONDS)
                            .build()
                    }
                    // Distance is also summed into daily buckets, but it is aggregated from the
                    // data type rather than from one named source.
                    googleFitMeasurement == DataType.TYPE_DISTANCE_DELTA -> {
                        DataReadRequest.Builder()
                            .aggregate(DataType.TYPE_DISTANCE_DELTA, DataType.AGGREGATE_DISTANCE_DELTA)
                            .bucketByTime(1, TimeUnit.DAYS)
                            .setTimeRange(startDate.toDate().time, endDate.toDate().time, TimeUnit.MILLISECONDS)
                            .build()
                    }
                    else -> {
                        // Every other type is read as raw points with no buckets, so the response
                        // carries them in data sets instead of buckets.
                        DataReadRequest.Builder()
                            .read(googleFitMeasurement)
                            .setTimeRange(startDate.toDate().time, endDate.toDate().time, TimeUnit.MILLISECONDS)
                            .build()
                    }
                }
            }
            catch (ex: Exception) {
                // Any exception from the builders or the date conversion is logged and emitted as
                // an error, and the block ends before anything is read.
                Timber.d("Couldn't sync measurement")
                Timber.e(ex)
                emit(ApiResponse.errorResponse(ex.message))
                return@liveData
            }

            try {
                // await suspends until the Fit task finishes and throws if the task failed. A
                // missing signed-in account fails at the non-null assertion. Both cases land in
                // the outer catch and are emitted as errors.
                val response = Fitness.getHistoryClient(context, GoogleSignIn.getLastSignedInAccount(context)!!)
                    .readData(readRequest)
                    .await()

                Timber.d("Bucket size: ${response.buckets.size}")
                Timber.d("Datasets: ${response.dataSets.size}")
                Timber.d("Data points: ${response.dataSets.firstOrNull()?.dataPoints?.size}")

                var newResults = ArrayList<ClinicalResultModel>()

                // Aggregated reads put their points inside the daily buckets, so the data sets of
                // every bucket are flattened into one point list. A raw read of one type has no
                // buckets, and its points sit in the first data set.
                val allPoints = if (response.buckets.size > 0) {
                    val datasets = ArrayList<DataSet>()
                    for (b in response.buckets) {
                        datasets.addAll(b.dataSets)
                    }
                    val result = ArrayList<DataPoint>()
                    for (dataSet in datasets) {
                        result.addAll(dataSet.dataPoints)
                    }
                    result
                } else {
                    response.dataSets.firstOrNull()?.dataPoints
                }

                // allPoints is null only when a raw read returned no data set; nothing is added
                // then, and the sync ends as "Nothing to sync".
                allPoints?.forEach { dataPoint ->

                    val isSynched = filteredMeasurements?.any { GoogleFitHelper.getIdFromDataPoint(dataPoint) == it.providerId }
                    // A point counts as synced when its provider id equals the providerId of an
                    // existing result of this measurement. A null result list gives null here,
                    // which is treated as not synced.
                    if (isSynched != true) {

                        Timber.w("Original datasource ${dataPoint.originalDataSource.appPackageName}")

                        // Points written by this app are not synced back
                        if (context.packageName == dataPoint.originalDataSource.appPackageName) return@forEach

                        // The length of this list decides the shape of the result: no value, one
                        // value, or several child values.
                        val measurementValue = GoogleFitHelper.getMeasurementFromDataPoint(dataPoint)
                        // Remove 1 minute from the point's timestamp
                        val date= Date(dataPoint.getTimestamp(TimeUnit.MILLISECONDS)-1L*60L*1000L)

                        // The shifted date is also the key used to drop repeats below. For
                        // example, a point stamped 10:00:00 is saved as 09:59:00.
                        Timber.w("Found measurement $measurementValue at $date")

                        val results = measurementValue?.let {

                            // Each of several values becomes its own child result. The value at
                            // index i goes to the i-th child user measurement, or to this
                            // measurement's id when no such child exists. For example, values
                            // [120, 80] with two children give one result per child id, and the
                            // parent below holds null as its value.
                            if (it.size > 1) {
                                val clinicalResultModels = ArrayList<ClinicalResultModel>()
                                measurementValue.forEachIndexed { index, fl ->
                                    val clinicalMeasurementIdForResult =
                                        userMeasurement?.childUserClinicalMeasurements?.getOrNull(index)?.clinicalMeasurementId ?: clinicalMeasurementId
                                    clinicalResultModels.add(
                                        ClinicalResultModel(
                                            "",
                                            "me",
                                            clinicalMeasurementIdForResult,
                                            date,
                                            fl,
                                            null,
                                            null,
                                            providerId = GoogleFitHelper.getIdFromDataPoint(dataPoint),
                                            providerName = "google",
                                            dateOnly = date.onlyDate(),
                                            isAuto = true
                                        )
                                    )
                                }
                                clinicalResultModels
                            } else {
                                // A single value yields no children, so the parent result below
                                // carries that value directly.
                                null
                            }
                        }

                        measurementValue?.let {
                            // An empty list adds nothing. Otherwise one parent result is built
                            // with either the single value or the child list, never both. Parent
                            // and children share the point's provider id, so later syncs match it
                            // and skip the point.
                            if (it.isNotEmpty()) {
                                val newResult = ClinicalResultModel(
                                    "",
                                    "me",
                                    clinicalMeasurementId,
                                    date,
                                    if (results == null) it.firstOrNull() else null,
                                    null,
                                    results,
                                    providerId = GoogleFitHelper.getIdFromDataPoint(dataPoint),
                                    providerName = "google",
                                    dateOnly = date.onlyDate(),
                                    isAuto = true
                                )
                                newResults.add(newResult)
                            }
                        }
                    }
                }

                // Filter repeated dates
                val seen = HashSet<Date>()
                // HashSet.add returns false for a date already seen, so only the first result at
                // each shifted timestamp is kept, in point order.
                newResults = newResults.filter { seen.add(it.date) } as ArrayList<ClinicalResultModel>

                // Both branches emit success. The repository is called only when something is new,
                // and a failure there is caught below and emitted as an error.
                if (newResults.size > 0) {
                    Timber.i("Measurements to sync: ${newResults.size}")
                    clinicalMeasurementRepository.addClinicalResults(newResults)
                    emit(ApiResponse.successResponse(Unit))
                } else {
                    Timber.i("Nothing to sync")
                    emit(ApiResponse.successResponse(Unit))
                }
            } catch (e: Exception) {
                // The error response first carries the localized message. If emitting it throws,
                // that exception is logged and another error with its message is emitted.
                try {
                    emit(ApiResponse.errorResponse(e.localizedMessage))
                } catch (ex: Exception) {
                    Timber.d("Couldn't sync measurement")
                    Timber.e(ex)
                    emit(ApiResponse.errorResponse(ex.message))
                }
            }
        }

    /**
     * Syncs every permitted id with the regular 14-day window and returns one LiveData that posts
     * success once each id has emitted, whether its own response was a success or an error.
     * Success is posted at once when syncing is off or the id list is empty.
     */
    fun syncAllMeasurements(context: Context): LiveData<ApiResponse<Unit>> {

        // A mediator subscribes to its sources only while it has an active observer, so the per-id
        // syncs start when the caller observes this result.
        val result = MediatorLiveData<ApiResponse<Unit>>()

        Timber.i("Synching  all measurements: #" + googleFitPermissions.measurementList.size)

        //Nothing to sync while syncing is disabled
        if (!googleFitPermissions.canSync) {
            result.postValue(ApiResponse.successResponse(Unit))
        } else {
            // Every key is set to false before the caller can observe the mediator, so no early
            // report sees a partly filled map. A repeated id shares one key.
            val finishedSynched = HashMap<String,Boolean>()
            if (googleFitPermissions.measurementList.isEmpty()) result.postValue(ApiResponse.successResponse(Unit))
            googleFitPermissions.measurementList.forEach { measurementId ->
                finishedSynched[measurementId] = false
                Timber.w("Starting synch for $measurementId")
                val measurementSyncLiveData = syncMeasurement(context, measurementId, false)
                // Any emission marks its id as done, and success is posted when no false value
                // remains. For example, with ids A and B, A reporting first leaves {A=true,
                // B=false} and posts nothing; B's report then makes all values true and posts
                // success.
                result.addSource(measurementSyncLiveData) {
                    Timber.w("Finished synch for $measurementId")
                    finishedSynched[measurementId] = true
                    if (finishedSynched.values.all { it }) {
                        Timber.w("All measurements have been synched")
                        result.postValue(ApiResponse.successResponse(Unit))
                    }
                    Timber.d("Observing finished for measurement")
                }
            }
        }
        return result
    }

    /**
     * With no argument, it pairs all of today's open tasks with unused results. With a result id,
     * it pairs only that result with one task. After all completions, it posts one list with a
     * notification per pair.
     */
    fun getAutoCompletedTaskCandidates(forClinicalResult: String? = null): LiveData<List<NotificationModel>> {

         val result = MutableLiveData<List<NotificationModel>>()
        Timber.w("About to start autocompletion")
        // Because this runs in viewModelScope, clearing the view model cancels the work, and
        // nothing is posted.
        viewModelScope.launch {
            //Pair open tasks with clinical results, for all synced measurements or for a single result
            val taskCandidates = if (forClinicalResult == null) pairTasksAndClinicalResults() else listOfNotNull(pairTaskForClinicalResult(forClinicalResult))
            val notifications = ArrayList<NotificationModel>()
            // A task whose resultPossible is false or null is completed now. If completion returns
            // null, the original task is used, so the notification is still sent. Tasks whose
            // resultPossible is true are only announced.
            taskCandidates.forEach {
                //Check if we need the user to provide health data , or completed tasks
                if (it.first.resultPossible != true) {
                    Timber.w("The task can be completed")
                    // Complete the task and notify the user with a completed task
                    val completedTask = completeTaskWithClinicalResult(it.first, it.second) ?: it.first
                    notifications.add(getTaskNotification(completedTask, it.second))

                } else {
                    notifications.add(getTaskNotification(it.first, it.second))
                }

            }

            // A run with no pairs still posts an empty list, so an observer always receives one
            // answer.
            result.postValue(notifications)
        }
        return result
    }

    /**
     * Greedy matching for today. For each permitted measurement, each open task whose actions
     * refer to it takes the earliest remaining result that no completed task uses and that is not
     * yet marked as used. Each pairing is marked at once by storing the result's autoCompleteId
     * locally, so later runs skip that result.
     */
    private suspend fun pairTasksAndClinicalResults(): List<Pair<TaskModel, ClinicalResultModel>> {

        val response = ArrayList<Pair<TaskModel, ClinicalResultModel>>()
        val availTasks = taskRepository.getLocalTasksForDateAndType(LocalDate.now().toString(), listOf(TaskType.MEASUREMENT, TaskType.ACTIVITY)).data
        // Open and completed tasks come from the same list. Open tasks are matched, and completed
        // tasks only show which results are already used, through the result id in their token.
        val tasks = availTasks?.filter { it.status != TaskStatus.COMPLETE }
        val completedTasks = availTasks?.filter { it.status == TaskStatus.COMPLETE }

        Timber.w("Available Tasks: $tasks")
        Timber.w("Complete Tasks: $completedTasks")

        // A null or empty task list returns no pairs before any result is read.
        if (tasks.isNullOrEmpty()) return response

        googleFitPermissions.measurementList.forEach { measurementId ->
            Timber.w("Analyzing measurement: $measurementId")
            val measurementActivityTasks = tasks.filter { it.taskActions.any { it.action?.clinicalMeasurementId == measurementId } }

            if (measurementActivityTasks.isNotEmpty()) {
                Timber.w("Getting local results..")
                // Sorting by date lets each task take the earliest unused result.
                val localMeasurementsToday = clinicalMeasurementRepository.getLocalMeasurementResults(measurementId, LocalDate.now().toString()).sortedBy { it.date }
                Timber.w("Local results for today: $localMeasurementsToday")
                // A result is dropped if the token of a completed task already names it, or if an
                // earlier pairing stored its autoCompleteId.
                var candidates = localMeasurementsToday.filter {
                    //Filter results that haven't been paired
                    val hasAlreadyCompleted = completedTasks?.any { cTask -> cTask.token?.clinicalResultId == it.clinicalResultId } ?: false
                    !hasAlreadyCompleted && !localDataManager.containsObject(it.autoCompleteId)
                }
                Timber.w("Unusued clinical results: $candidates")

                //Pair each task with the next unused result
                measurementActivityTasks.forEach {
                    // When there are more tasks than results, the extra tasks stay unpaired.
                    // An activity task only takes a result that reaches its dosage amount.
                    val candidate = candidates.firstOrNull { c ->
                        it.type != TaskType.ACTIVITY ||
                            (c.value ?: 0f) >= (it.actions.firstOrNull()?.dosageAmount?.toFloat() ?: 0f)
                    }
                    // Removing the chosen result stops it from pairing twice in this run. A
                    // missing value or dosage counts as 0. For example, a measurement task and
                    // then an activity task with dosage 5000, against results of 3000 and then
                    // 6000: the measurement task takes 3000, and the activity task takes 6000
                    // because 6000 reaches the dosage.
                    if (candidate != null) {
                        candidates = candidates - candidate
                        Timber.w("Pairing Task $it")
                        Timber.w("With result $candidate")
                        // This stored flag is what containsObject finds on later runs, and it is
                        // saved before the task is completed.
                        localDataManager.saveObject(candidate.autoCompleteId, true)
                        val pairCandidate = Pair(it, candidate)
                        response.add(pairCandidate)
                    }
                }
            }
        }
        return response
    }

    /**
     * Looks up one result by id and tries to pair it with the first open task today whose actions
     * refer to the result's measurement. Returns null when there are no open tasks, no matching
     * task, no result, or no autoCompleteId, or when an activity task's dosage is not reached.
     */
    private suspend fun pairTaskForClinicalResult(clinicalResultId: String): Pair<TaskModel, ClinicalResultModel>? {

        Timber.w("Analyzing individual cresultID: $clinicalResultId")
        val availTasks = taskRepository.getLocalTasksForDateAndType(LocalDate.now().toString(), listOf(TaskType.MEASUREMENT, TaskType.ACTIVITY)).data
        val tasks = availTasks?.filter { it.status != TaskStatus.COMPLETE }
        val clinicalResult = clinicalMeasurementRepository.getClinicalResult(clinicalResultId).data

        Timber.w("Available tasks: $tasks")
        Timber.w("Clinical result: $clinicalResult")

        if (tasks.isNullOrEmpty()) return null
        Timber.w("Analyzing measurement: ${clinicalResult?.clinicalMeasurementId}")
        val measurementActivityTasks = tasks.filter { it.taskActions.any { it.action?.clinicalMeasurementId == clinicalResult?.clinicalMeasurementId } }

        if (measurementActivityTasks.isNullOrEmpty()) return null

        // Only this first task is tried. If it is an activity task that the value does not reach,
        // a later matching task is not considered.
        val task = measurementActivityTasks.first()
        clinicalResult?.let {

            val autoCompleteId = it.autoCompleteId
            if (autoCompleteId == null) {
                return null
            }

            it.let { clinicalResult ->
                if (task.type == TaskType.ACTIVITY) {

                    // Missing values count as 0. For example, a value of 4000 against a dosage of
                    // 5000 returns null and saves no flag, while 5000 or more saves the flag and
                    // pairs.
                    Timber.w("Task is activity, comparing dosage amount")
                    Timber.w("CR value: ${clinicalResult.value}")
                    Timber.w("Action value: ${task.actions.firstOrNull()?.dosageAmount}")
                    // If activity Task, we need to check that the activity fulfills the condition
                    if ((clinicalResult.value ?: 0f) >= (task.actions.firstOrNull()?.dosageAmount?.toFloat() ?: 0f)) {
                        // This will make it so the autoCompleteId is not repeatedly called
                        localDataManager.saveObject(autoCompleteId, true)
                        return Pair(measurementActivityTasks.first(), clinicalResult)
                    } else {
                        return null
                    }
                } else {
                    // This will make it so the autoCompleteId is not repeatedly called
                    localDataManager.saveObject(autoCompleteId, true)
                    return Pair(measurementActivityTasks.first(), clinicalResult)
                }
            }
        }
        return null
    }

    /**
     * Builds the notification from a random id between 0 and 999999, the app's string resource,
     * the task's auto-complete text for this result and the current time in milliseconds.
     */
    private fun getTaskNotification(taskModel: TaskModel, result: ClinicalResultModel): NotificationModel {
        return NotificationModel(
            Random().nextInt(1000000),
            TalveNoApplication.instance.getString(R.string.perx_health),
            taskModel.getAutoCompleteNotification(result),
            Date().time,
            taskModel,
            false,
            false
        )
    }

    /**
     * Completes the task through the repository with one MODIFY operation on its first task
     * action. The operation's token links the given result by id and records the device's default
     * time zone id. Returns the repository's data, which may be null. A task with no actions sends
     * a null action id.
     */
    private suspend fun completeTaskWithClinicalResult(task: TaskModel, resultModel: ClinicalResultModel): TaskModel? {
        val action = task.taskActions.firstOrNull()
        val taskToken = TaskToken(
            null,
            null,
            true,
            true,
            ReportType.FULL,
            completedAtTimeZone = TimeZone.getDefault().id,
            clinicalResultId = resultModel.clinicalResultId
        )

        val taskAcion = TaskActionModel(null, null, taskToken, null)
        val update = MappableOperation(OperationType.MODIFY, action?.taskActionId, taskAcion)
        val task = taskRepository.completeTask(task.taskId, listOf(update), false).data
        Timber.i("Task completed: $task")
        return task
    }




}
