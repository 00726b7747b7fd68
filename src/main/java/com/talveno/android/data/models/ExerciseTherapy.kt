/*
 * Holds one physio exercise entry as mutable, nullable fields, plus an optional local photo file;
 * its task category defaults to PHYSIO.
 */
package com.talveno.android.data.models

import java.io.File

data class ExerciseTherapy(
    var title: String? = null,
    var order: Int? = null,
    var side: PhysicalSide? = null,
    var repetitions: Int? = null,
    var hold: Int? = null,
    var rest: Int? = null,
    var occurrenceCount: Int? = null,
    var notes: String? = null,
    var exerciseTherapyId: String? = null,
    var photoId: String? = null,
    var photoFile: File? = null,
    var scheduleId: String? = null,
    val code: TaskType = TaskType.PHYSIO,
)
