/*
 * Keeps the user's place in a fixed, ordered list of tutorial steps as an index saved through the
 * local data manager, and sends analytics events as steps start and finish. The index is loaded
 * once, when the object is first used, and every later change writes it back. Steps from WELCOME
 * onward form a second phase: once the index reaches WELCOME, start and complete calls for earlier
 * steps are refused.
 */
package com.talveno.android.utils

import com.talveno.android.TalveNoApplication
import com.talveno.android.data.LocalDataManager
import com.talveno.android.data.LocalDataManagerHawkImpl
import timber.log.Timber

private const val ARG_STEP_NUM = "argStepNum"

// This object makes tracking where in the tutorial flow the user is easy
object TutorialHelper {

    val localDataManager: LocalDataManager =
        LocalDataManagerHawkImpl(TalveNoApplication.instance.applicationContext)
    private var currentStepNum = -1 // -1 marks the tutorial as finished
    /**
     * This is false whenever the index is -1. While it is false, startStep, completeStep and
     * trackTutorialComplete do nothing.
     */
    var isActive = true
    /**
     * Positions in this list, not the enum's declaration order, are the step numbers that are
     * stored and tracked. Enum values missing from this list get index -1.
     */
    private val tutorialSteps = arrayListOf(
        TutorialStep.INTRO,
        TutorialStep.CREATE_ACCOUNT,
        TutorialStep.GET_REGION,
        TutorialStep.VERIFY_PHONE,
        TutorialStep.ACCEPT_TERMS,
        TutorialStep.ENTER_MEMBER_CODE,
        TutorialStep.WELCOME,
        TutorialStep.ADD_TASK,
        TutorialStep.ENABLE_NOTIFICATIONS,
        TutorialStep.SHOW_REWARDS
    )

    init {
        if (localDataManager.containsObject(ARG_STEP_NUM)) {
            currentStepNum = localDataManager.getObject(ARG_STEP_NUM, Int::class.java, 0)
        } else {
            currentStepNum = 0
            localDataManager.saveObject(ARG_STEP_NUM, currentStepNum)
        }

        // A fresh store gives 0, so isActive starts false until trackStart or reset runs. A stored
        // index of 1 or more resumes the tutorial as active.
        isActive = currentStepNum > 0
    }

    fun trackStart() {
        Timber.w("Tracking tutorial start")
        val properties = mapOf(
            Pair(AnalyticsProperty.TUTORIAL_VERSION, RemoteConfigHelper.getTutorialVariation().trackingString)
        )
        AnalyticsHelper.trackEventTime(event = AnalyticsEvents.TUTORIAL_CYCLE)
        AnalyticsHelper.trackEvent(AnalyticsEvents.TUTORIAL_START, properties)
        currentStepNum = 0
        localDataManager.saveObject(ARG_STEP_NUM, currentStepNum)
        isActive = true
    }

    fun trackTutorialComplete() {
        Timber.w("Tracking tutorial complete")
        // This guard stops a second call from sending the end events again.
        if (isActive) {
            currentStepNum = -1
            isActive = false
            localDataManager.saveObject(ARG_STEP_NUM, currentStepNum)
            val properties = mapOf(
                Pair(AnalyticsProperty.TUTORIAL_VERSION, RemoteConfigHelper.getTutorialVariation().trackingString)
            )
            AnalyticsHelper.trackEvent(AnalyticsEvents.TUTORIAL_CYCLE, properties)
            AnalyticsHelper.trackEvent(AnalyticsEvents.TUTORIAL_END, properties)
        }
    }

    /**
     * This reaches the same end state as trackTutorialComplete, but it sends no analytics and runs
     * even when the tutorial is already inactive.
     */
    fun markTutorialAsComplete() {
        currentStepNum = -1
        isActive = false
        localDataManager.saveObject(ARG_STEP_NUM, currentStepNum)
    }

    fun reset() {
        Timber.w("Resetting tutorial")
        isActive = true
        currentStepNum = 0
        localDataManager.saveObject(ARG_STEP_NUM, currentStepNum)
    }

    fun getCurrentStep(): TutorialStep {
        // Index -1, or 10 (past SHOW_REWARDS once it is completed), falls outside the list and
        // returns NONE.
        return tutorialSteps.getOrNull(currentStepNum) ?: TutorialStep.NONE
    }

    fun setCurrentStep(step: TutorialStep) {
        // A step missing from the list, such as CREATE_PROFILE, gives -1, which marks the tutorial
        // as finished.
        currentStepNum = tutorialSteps.indexOf(step)
        isActive = currentStepNum > -1
        localDataManager.saveObject(ARG_STEP_NUM, currentStepNum)
    }

    fun startStep(step: TutorialStep, isSkipping: Boolean = false): Boolean {
        val requiredTutorialIndex = tutorialSteps.indexOf(TutorialStep.WELCOME)
        val newStepNum = tutorialSteps.indexOf(step)
        // WELCOME is at index 6. With the user on ADD_TASK (7), starting VERIFY_PHONE (3) fails,
        // because 3 < 6 and 7 is not below 6. Any step is allowed while the stored index is under
        // 6. The stored index is not changed here.
        val canStart = isActive && (newStepNum >= requiredTutorialIndex || currentStepNum <
                requiredTutorialIndex)

        if (canStart) {
            if (isSkipping) {
                val skipProperties = hashMapOf<AnalyticsProperty, Any>(
                    Pair(AnalyticsProperty.TUTORIAL_STEP_NUMBER, tutorialSteps.indexOf(step)),
                    Pair(AnalyticsProperty.TUTORIAL_STEP_NAME, step.value),
                    Pair(AnalyticsProperty.TUTORIAL_VERSION, RemoteConfigHelper.getTutorialVariation().trackingString)
                )
                AnalyticsHelper.trackEvent(AnalyticsEvents.TUTORIAL_STEP_SKIP, skipProperties)
            }
            Timber.w("Starting step: $step")
            val properties = hashMapOf<AnalyticsProperty, Any>(
                Pair(AnalyticsProperty.TUTORIAL_STEP_NUMBER, tutorialSteps.indexOf(step)),
                Pair(AnalyticsProperty.TUTORIAL_STEP_NAME, step.value),
                Pair(AnalyticsProperty.TUTORIAL_VERSION, RemoteConfigHelper.getTutorialVariation().trackingString)
            )
            AnalyticsHelper.trackEvent(AnalyticsEvents.TUTORIAL_STEP_START, properties)
        }

        return canStart
    }

    fun completeStep(step: TutorialStep): Boolean {
        val requiredTutorialIndex = tutorialSteps.indexOf(TutorialStep.WELCOME)
        val newStepNum = tutorialSteps.indexOf(step)
        val canComplete = isActive && (newStepNum >= requiredTutorialIndex || currentStepNum <
                requiredTutorialIndex)
        if (canComplete) {
            Timber.w("Completing  step $step")
            val properties = hashMapOf<AnalyticsProperty, Any>(
                Pair(AnalyticsProperty.TUTORIAL_STEP_NUMBER, tutorialSteps.indexOf(step)),
                Pair(AnalyticsProperty.TUTORIAL_STEP_NAME, step.value),
                Pair(AnalyticsProperty.TUTORIAL_VERSION, RemoteConfigHelper.getTutorialVariation().trackingString)
            )
            AnalyticsHelper.trackEvent(AnalyticsEvents.TUTORIAL_STEP_END, properties)
            AnalyticsHelper.trackEvent(AnalyticsEvents.TUTORIAL_STEP_CYCLE, properties)
            // This advances the stored index by one, whatever step was passed: with the index at
            // 2, completing any allowed step gives 3.
            currentStepNum++
            localDataManager.saveObject(ARG_STEP_NUM, currentStepNum)
        }
        return canComplete
    }

    fun hasCompletedStep(step: TutorialStep): Boolean {
        // While the tutorial is finished (-1), this is false for every step. Steps missing from
        // the list (-1) count as completed whenever the index is 0 or more.
        return tutorialSteps.indexOf(step) < currentStepNum
    }
}
