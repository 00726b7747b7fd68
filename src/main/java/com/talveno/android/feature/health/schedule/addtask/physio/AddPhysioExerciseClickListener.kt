/*
 * Callbacks from the exercise list rows to the screen that hosts them: add a new exercise, open
 * one, or delete one.
 */
package com.talveno.android.feature.health.schedule.addtask.physio

import com.talveno.android.data.models.ExerciseTherapy

interface AddPhysioExerciseClickListener {
    fun onAddNewPhysioExerciseClick()
    fun onPhysioExerciseClick(exercise: ExerciseTherapy)
    fun onPhysioExerciseDeleteClick(exercise: ExerciseTherapy)
}
