/*
 * File-private argument keys for the exercise and its set number.
 */
package com.talveno.android.feature.today.tasks.physio

private const val ARG_PHYSIO_EXERCISE = "argPhysioExercise"

private const val ARG_EXERCISE_SET_NUMBER = "argExerciseSetNumber"
