/*
 * Runs a linear onboarding tutorial and works out which step to show from the tutorial tasks still
 * pending for today. At construction it listens to user data to publish the allowed task types,
 * the prize eligibility and whether the tutorial is already finished. The UI calls getNextStep
 * first to get a shared LiveData, then calls completeStep after each step. completeStep moves the
 * LiveData on in a fixed order and, separately, completes the matching server task. A task is tied
 * to a step when the URL of its first action contains a "tutorial:" marker.
 */
package com.talveno.android.feature.tutorial

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.MappableOperation
import com.talveno.android.data.models.OperationType
import com.talveno.android.data.models.ReportType
import com.talveno.android.data.models.TaskActionModel
import com.talveno.android.data.models.TaskModel
import com.talveno.android.data.models.TaskStatus
import com.talveno.android.data.models.TaskToken
import com.talveno.android.data.models.TaskType
import com.talveno.android.data.models.UserBehaviorType
import com.talveno.android.data.repositories.TaskRepository
import com.talveno.android.data.repositories.UserRepository
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.TutorialStep

import java.util.TimeZone

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.threeten.bp.LocalDate

import timber.log.Timber

class LinearTutorialViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val taskRepository: TaskRepository
) : ViewModel() {

    /**
     * This stays null until getNextStep runs. Until then completeStep posts no step, but it still
     * completes the server task.
     */
    private var nextStepLiveData: MutableLiveData<TutorialStep>? = null
    private val _allowedTutorialTasks: MutableLiveData<List<TaskType>> = MutableLiveData()
    private val _canWinPrizes: MutableLiveData<Boolean> = MutableLiveData()
    private val _tutorialEnded: MutableLiveData<Boolean> = MutableLiveData()

    val allowedTutorialTasks: LiveData<List<TaskType>> = _allowedTutorialTasks
    val canWinPrizes: LiveData<Boolean> = _canWinPrizes
    val tutorialEnded: LiveData<Boolean> = _tutorialEnded

    init {
        viewModelScope.launch {
            // The flow keeps being collected, so each successful emission overwrites the values
            // and failed emissions are ignored. When data is null, the defaults are MEDICATION and
            // PHYSIO, and prizes are treated as allowed.
            userRepository.getUserWithBehaviours(freshGet = false).collect {
                if (it.isSuccess) {
                    _allowedTutorialTasks.postValue(it.data?.tutorialTasks
                        ?: listOf(TaskType.MEDICATION, TaskType.PHYSIO))
                    _canWinPrizes.postValue(it.data?.hasBehavior(UserBehaviorType.canWinPrizes)
                        ?: true)

                    // Only true is ever posted, so tutorialEnded never switches back to false.
                    if (it.data?.hasCompletedTutorial == true) {
                        _tutorialEnded.postValue(true)
                    }
                }
            }
        }
    }

    /**
     * Only the first call creates the LiveData and starts the fetch; later calls return the same
     * instance. The date is sent as the ISO-8601 text of today's local date.
     */
    fun getNextStep(): LiveData<TutorialStep> {
        if (nextStepLiveData == null) {
            nextStepLiveData = MutableLiveData()
            viewModelScope.launch {
                val currentDate = LocalDate.now().toString()
                val tutorialTasksResponse = taskRepository.getTutorialTasks(currentDate)
                calculateNextStep(tutorialTasksResponse)
            }
        }
        return nextStepLiveData!!
    }

    fun completeStep(step: TutorialStep) {
        Timber.w("Completing step $step")
        // The next step is posted at once without waiting for the server. The order is WELCOME,
        // ADD_TASK, SHOW_SCHEDULE, ENABLE_NOTIFICATIONS, SHOW_REWARDS when allowed, then
        // TUTORIAL_END.
        when (step) {
            TutorialStep.WELCOME -> nextStepLiveData?.postValue(TutorialStep.ADD_TASK)
            TutorialStep.ADD_TASK -> nextStepLiveData?.postValue(TutorialStep.SHOW_SCHEDULE)
            TutorialStep.SHOW_SCHEDULE -> nextStepLiveData?.postValue(TutorialStep.ENABLE_NOTIFICATIONS)
            TutorialStep.ENABLE_NOTIFICATIONS -> {
                // If the user data has not emitted yet, the value is null and SHOW_REWARDS is
                // skipped.
                if (canWinPrizes.value == true) {
                    nextStepLiveData?.postValue(TutorialStep.SHOW_REWARDS)
                } else {
                    nextStepLiveData?.postValue(TutorialStep.TUTORIAL_END)
                }
            }
            TutorialStep.SHOW_REWARDS -> nextStepLiveData?.postValue(TutorialStep.TUTORIAL_END)
            // No further step is posted here; the user is only marked as having completed the
            // tutorial.
            TutorialStep.TUTORIAL_END -> {
                completeTutorial()
            }
            else -> nextStepLiveData?.postValue(TutorialStep.TUTORIAL_END)
        }

        // Tasks are fetched again on every call instead of being reused from getNextStep.
        viewModelScope.launch {
            val currentDate = LocalDate.now().toString()
            val tutorialTasksResponse = taskRepository.getTutorialTasks(currentDate)

            val allTutorialTasks = tutorialTasksResponse.data
                ?.filter { it.status != TaskStatus.COMPLETE }
            // SHOW_SCHEDULE and TUTORIAL_END map to null, so completing them marks no server task.
            val action = when (step) {
                TutorialStep.WELCOME -> "tutorial:welcome"
                TutorialStep.ADD_TASK -> "tutorial:addTask"
                TutorialStep.ENABLE_NOTIFICATIONS -> "tutorial:enableNotifications"
                TutorialStep.SHOW_REWARDS -> "tutorial:showRewards"
                else -> null
            }

            val task = action?.let { findTaskWithAction(allTutorialTasks, it) }

            task?.let {
                // Each action that has a goal is reported to analytics before the task is
                // completed.
                it.actions.forEach { action ->
                    action.goal?.let { goalId ->
                        AnalyticsHelper.trackRawEvent(goalId, null)
                    }
                }
                task.completeRequest().let {
                    taskRepository.completeTask(task.taskId, it, false)
                }
            }
        }
    }

    /**
     * Only the first task action's URL is checked, and by substring. The first task in list order
     * wins, and a null list gives null.
     */
    private fun findTaskWithAction(tasks: List<TaskModel>?, action: String): TaskModel? {
        return tasks?.find {
            it.taskActions.firstOrNull()?.action?.url?.contains(action) == true
        }
    }

    /**
     * Builds one MODIFY operation per task action, keyed by its taskActionId, that marks the token
     * complete and online with a full report and the device's default time zone id. A task with no
     * actions produces an empty list.
     */
    private fun TaskModel.completeRequest(): MutableList<MappableOperation<TaskActionModel>> {
        return this.taskActions.map { taskAction ->
            MappableOperation(
                op = OperationType.MODIFY,
                path = taskAction.taskActionId,
                value = TaskActionModel(
                    null,
                    null,
                    TaskToken(
                        null,
                        null,
                        complete = true,
                        online = true,
                        reportType = ReportType.FULL,
                        completedAtTimeZone = TimeZone.getDefault().id
                    ),
                    null
                )
            )
        }.toMutableList()
    }

    /**
     * The checks run in priority order, so the earliest pending step wins. For example, if only
     * the addTask and showRewards tasks are incomplete, ADD_TASK is posted. SHOW_SCHEDULE is never
     * chosen here. A failed response falls back to WELCOME. postValue allows posting from the
     * Default dispatcher.
     */
    private suspend fun calculateNextStep(tutorialTasksResponse: ApiResponse<List<TaskModel>>) =
        withContext(Dispatchers.Default) {
            if (tutorialTasksResponse.isSuccess) {
                val allTutorialTasks = tutorialTasksResponse.data
                    ?.filter { it.status != TaskStatus.COMPLETE }

                when {
                    findTaskWithAction(allTutorialTasks, "tutorial:welcome") != null -> {
                        // If the Welcome Task exists, you should complete the welcome step
                        nextStepLiveData?.postValue(TutorialStep.WELCOME)
                    }
                    findTaskWithAction(allTutorialTasks, "tutorial:addTask") != null -> {
                        // If the ADD TASK Task exists, you should complete the ADD TASK step
                        nextStepLiveData?.postValue(TutorialStep.ADD_TASK)
                    }
                    findTaskWithAction(
                        allTutorialTasks,
                        "tutorial:enableNotifications"
                    ) != null -> {
                        // If the ENABLE_NOTIFICATIONS Task exists, you should complete the ENABLE_NOTIFICATIONS step
                        nextStepLiveData?.postValue(TutorialStep.ENABLE_NOTIFICATIONS)
                    }
                    findTaskWithAction(
                        allTutorialTasks,
                        "tutorial:showRewards"
                    ) != null -> {
                        // If the SHOW_REWARDS Task exists, you should complete the SHOW_REWARDS step
                        nextStepLiveData?.postValue(TutorialStep.SHOW_REWARDS)
                    }
                    else -> {
                        // If no TUTORIAL Task exists, you want to complete the tutorial
                        nextStepLiveData?.postValue(TutorialStep.TUTORIAL_END)
                    }
                }
            } else {
                nextStepLiveData?.postValue(TutorialStep.WELCOME)
            }
        }

    /**
     * The launch is not awaited, so completeStep returns before the repository call finishes.
     */
    private fun completeTutorial() = viewModelScope.launch {
        userRepository.setUserHasCompletedTutorial()
    }
}
