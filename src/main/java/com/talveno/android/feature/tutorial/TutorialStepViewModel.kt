/*
 * Supplies the task types offered in the tutorial, taken from the user loaded with behaviours.
 */
package com.talveno.android.feature.tutorial

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData

import com.talveno.android.data.models.TaskType
import com.talveno.android.data.repositories.UserRepository

import javax.inject.Inject

class TutorialStepViewModel @Inject constructor(
        private val userRepository: UserRepository
) : ViewModel() {

    val allowedTutorialTasks: LiveData<List<TaskType>> = liveData {
        userRepository.getUserWithBehaviours(false).collect {
            // Failed results emit nothing, so observers keep their last list or see none.
            if (it.isSuccess) {
                // Falls back to medication and physio when the user has no tutorial tasks
                emit(it.data?.tutorialTasks ?: listOf(TaskType.MEDICATION, TaskType.PHYSIO))
            }
        }
    }

}
