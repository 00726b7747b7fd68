/*
 * Relays tutorial start and end steps from callers to observers. Each kind of step travels through
 * its own SingleLiveEvent, which a setter posts to and a getter exposes.
 */
package com.talveno.android.feature.tutorial

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.talveno.android.utils.SingleLiveEvent
import com.talveno.android.utils.TutorialStep
import javax.inject.Inject

class TutorialViewModel @Inject constructor() : ViewModel() {

    /**
     * Held privately and returned only as read-only LiveData, so outside code can publish steps
     * only through the setters.
     */
    private val tutorialStartLiveData: SingleLiveEvent<TutorialStep> = SingleLiveEvent()
    private val tutorialEndLiveData: SingleLiveEvent<TutorialStep> = SingleLiveEvent()

    fun getTutorialStartStep(): LiveData<TutorialStep> {
        return tutorialStartLiveData
    }

    fun getTutorialEndStep(): LiveData<TutorialStep> {
        return tutorialEndLiveData
    }

    /**
     * postValue hands the step to the main thread later, so observers see it after this call
     * returns.
     */
    fun setStartStep(step: TutorialStep) {
        tutorialStartLiveData.postValue(step)
    }

    fun setEndStep(step: TutorialStep) {
        tutorialEndLiveData.postValue(step)
    }

}
