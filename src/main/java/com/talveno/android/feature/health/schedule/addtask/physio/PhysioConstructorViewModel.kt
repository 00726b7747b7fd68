/*
 * Holds the state of a physio-session form that is being built or edited. That state is the
 * session details, the ordered exercise list, one exercise picked for editing, and the removed
 * exercises that already had a server id. Exercise lists are changed in place inside their
 * LiveData and then re-posted so observers refresh. schedulePhysioSession expands each session
 * time into base schedules that all carry the same exercise list and adds them through the
 * repository, while editPhysio turns the current and deleted exercises into add, modify and remove
 * operations for a single schedule update. Both write each exercise's list position into its
 * order, and both fall back to one exercise named after the session when the list is empty.
 */
package com.talveno.android.feature.health.schedule.addtask.physio

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData

import com.talveno.android.data.models.AddPhysioTask
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.ExerciseTherapy
import com.talveno.android.data.models.IntervalUnit
import com.talveno.android.data.models.MappableOperation
import com.talveno.android.data.models.OperationType
import com.talveno.android.data.models.ScheduleModel
import com.talveno.android.data.repositories.ScheduleRepository
import com.talveno.android.feature.health.schedule.addtask.BaseScheduleViewModel
import com.talveno.android.utils.SingleLiveEvent
import com.talveno.android.utils.onlyDate

import java.util.ArrayList
import java.util.Date

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers

class PhysioConstructorViewModel @Inject constructor(
    private val scheduleRepository: ScheduleRepository
) : BaseScheduleViewModel(scheduleRepository) {

    private val livePhysioSession = MutableLiveData<AddPhysioTask>()
    private val livePhysioExercises = MutableLiveData<List<ExerciseTherapy>>()
    private val liveEditPhysioExerciseEdit = SingleLiveEvent<ExerciseTherapy>()
    private val liveDeletedPhysioExercises = MutableLiveData<List<ExerciseTherapy>>()

    /**
     * Seeds both lists with empty mutable lists, which the in-place add and delete below rely on
     * when they cast the current value to ArrayList.
     */
    init {
        livePhysioExercises.postValue(mutableListOf())
        liveDeletedPhysioExercises.postValue(mutableListOf())
    }

    val physioSession: LiveData<AddPhysioTask>
        get() = livePhysioSession

    fun setPhysioSession(physioTask: AddPhysioTask) {
        livePhysioSession.postValue(physioTask)
    }

    val physioExercises: LiveData<List<ExerciseTherapy>>
        get() = livePhysioExercises

    /**
     * Appends to the current list in place only when it is an ArrayList, then re-posts that same
     * list; a list of another kind is re-posted unchanged.
     */
    fun addPhysioExercise(physioExerciseName: ExerciseTherapy) {
        val currentList = livePhysioExercises.value
        (currentList as? ArrayList<ExerciseTherapy>)?.add(physioExerciseName)
        livePhysioExercises.postValue(currentList ?: emptyList())
    }

    fun setPhysioExerciseList(list: List<ExerciseTherapy>) {
        livePhysioExercises.postValue(list)
    }

    fun setExerciseToEdit(physioExercise: ExerciseTherapy) {
        liveEditPhysioExerciseEdit.postValue(physioExercise)
    }

    val exerciseToEdit: SingleLiveEvent<ExerciseTherapy>
        get() = liveEditPhysioExerciseEdit

    /**
     * Re-posts the unchanged current list so that observers redraw after an exercise object was
     * edited in place.
     */
    fun setExerciseEdited() {
        val listValue = livePhysioExercises.value
        livePhysioExercises.postValue(listValue ?: emptyList())
    }

    /**
     * Removes only the first element equal to the given exercise. If that exercise has a server
     * id, it is also recorded in the deleted list, which editPhysio later turns into REMOVE
     * operations; an exercise without an id is simply dropped.
     */
    fun deleteExercise(actionModelDeleted: ExerciseTherapy) {
        val listValue = livePhysioExercises.value
        val deletedList = liveDeletedPhysioExercises.value as ArrayList<ExerciseTherapy>
        for (i in 0 until (listValue?.size ?: 0)) {
            if (listValue!![i] == actionModelDeleted) {
                (listValue as? ArrayList<ExerciseTherapy>)?.removeAt(i)
                if (actionModelDeleted.exerciseTherapyId != null) {
                    deletedList.add(actionModelDeleted)
                    liveDeletedPhysioExercises.postValue(deletedList)
                }
                break
            }
        }
    }

    val deletedList: LiveData<List<ExerciseTherapy>>
        get() = liveDeletedPhysioExercises

    fun schedulePhysioSession(physioTask: AddPhysioTask, physioExercisesList: List<ExerciseTherapy>):
            LiveData<ApiResponse<List<ScheduleModel>>> {
        // Writes each exercise's position into its order field, so a list of three gets orders 0,
        // 1 and 2; the fold is used only for its indexed side effect.
        physioExercisesList.foldIndexed(Unit) { index, _, physioExerciseModel ->
            physioExerciseModel.order = index
        }

        // With no exercises, the schedule still gets one exercise titled with the session name,
        // with one occurrence and one repetition.
        val finalExerciseList = if (physioExercisesList.isEmpty()) {
            listOf(
                ExerciseTherapy(
                    title = physioTask.name,
                    occurrenceCount = 1,
                    repetitions = 1
                )
            )
        } else {
            physioExercisesList
        }

        return liveData(Dispatchers.Default) {
            // Each session time yields its own base schedules from the same start date and
            // recurrence, with the interval defaulting to 1 day when the unit or value is missing.
            // All of them share the single finalExerciseList instance.
            val scheduleList = physioTask.times.flatMap { time ->
                buildBaseSchedules(
                    time = time,
                    startDate = physioTask.beginDate,
                    specificDays = physioTask.specificDays,
                    intervalType = physioTask.intervalUnit ?: IntervalUnit.DAYS,
                    intervalValue = physioTask.intervalValue ?: 1,
                    name = physioTask.name
                )
            }.onEach { baseSchedule ->
                baseSchedule.exerciseTherapies = finalExerciseList
            }
            // Emits the repository's single response for the whole batch of schedules.
            emit(scheduleRepository.addSchedules(scheduleList))
        }
    }

    fun editPhysio(
        physioTask: AddPhysioTask,
        physioExercisesList: List<ExerciseTherapy>,
        deletedExercises: List<ExerciseTherapy>
    ): LiveData<ApiResponse<ScheduleModel>> =
        liveData(Dispatchers.Default) {
            physioExercisesList.foldIndexed(Unit) { index, _, physioExerciseModel ->
                physioExerciseModel.order = index
            }

            val exerciseList = if (physioExercisesList.isEmpty()) {
                listOf(
                    ExerciseTherapy(
                        title = physioTask.name,
                        occurrenceCount = 1,
                        repetitions = 1
                    )
                )
            } else {
                physioExercisesList
            }

            // Saves the ids before the MODIFY mapping clears them, so they can be put back after
            // the update.
            val originalIds = exerciseList.map { it.exerciseTherapyId }
            val operations = exerciseList.map { therapy ->
                if (therapy.exerciseTherapyId == null) {
                    MappableOperation(
                        op = OperationType.ADD,
                        path = null,
                        value = therapy
                    )
                } else {
                    // An existing exercise becomes MODIFY with its id moved into path, and the id
                    // is cleared on the object itself, so the value that is sent carries no id.
                    MappableOperation(
                        op = OperationType.MODIFY,
                        path = therapy.exerciseTherapyId.also { therapy.exerciseTherapyId = null },
                        value = therapy
                    )
                }
            }

            // Deleted exercises are appended as REMOVE operations, with an empty path for any
            // exercise that has no id.
            if (deletedExercises.isNotEmpty()) {
                (operations as ArrayList<MappableOperation<ExerciseTherapy>>).addAll(deletedExercises.map {
                    MappableOperation(
                        op = OperationType.REMOVE,
                        path = it.exerciseTherapyId ?: "",
                        value = it
                    )
                })
            }

            // Builds one schedule update from the session. The start time comes from the first
            // session time, so times must not be empty, and updateDate is today's date passed
            // through onlyDate. After the call returns, each exercise gets its saved id back by
            // index, so the caller's objects keep their ids.
            emit(
                scheduleRepository.updateSchedule(
                    ScheduleModel(
                        scheduleId = physioTask.scheduleId ?: "",
                        name = physioTask.name,
                        startDate = physioTask.beginDate,
                        startTime = physioTask.times.first().toString(),
                        intervalUnit = physioTask.intervalUnit,
                        intervalValue = physioTask.intervalValue,
                        updateDate = onlyDate(Date()),
                        updateOperations = operations
                    )
                ).also { exerciseList.forEachIndexed { index, therapy -> therapy.exerciseTherapyId = originalIds[index] } }
            )
        }
}
