/*
 * Callback contract for reporting a physio exercise as finished, along with the number of sets
 * completed, or as skipped with no set count.
 */
package com.talveno.android.feature.today.tasks.physio

import com.talveno.android.data.models.TaskActionModel
import com.talveno.android.data.models.TaskModel

interface OnExerciseCompleteListener {

    fun onExerciseComplete(physioTask: TaskModel,
                           physioExercise: TaskActionModel,
                           setNumberCOmpleted: Int)

    fun skipExercise(physioExercise: TaskActionModel)
}
