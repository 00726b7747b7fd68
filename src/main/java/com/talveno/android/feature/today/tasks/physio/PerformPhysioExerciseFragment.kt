/*
 * Shows one set of a physio exercise, decoded from a TaskActionModel passed as JSON in the
 * arguments. onAttach injects dependencies and binds the host listener. onCreate gets the
 * activity-scoped TaskViewModel and its own PhotoViewModel, then reads the arguments. onCreateView
 * fills in the name, set counter, repetition, hold and rest lines, notes and optional photo.
 * Completing the set calls completeTask for this action and, on success, passes the updated task,
 * exercise and set number to the listener. Skipping goes to the listener directly. newInstance is
 * the builder that sets both arguments.
 */
package com.talveno.android.feature.today.tasks.physio

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.gson.Gson
import com.squareup.picasso.Picasso
import com.talveno.android.R
import com.talveno.android.TalveNoApplication
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.ReportType
import com.talveno.android.data.models.TaskActionModel
import com.talveno.android.data.models.TaskModel
import com.talveno.android.feature.common.base.BaseFragment
import com.talveno.android.feature.today.tasks.TaskViewModel
import com.talveno.android.feature.today.tasks.medication.PhotoViewModel
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toVisibleVisibility
import java.io.File
import javax.inject.Inject

/**
 * One set of one exercise of a physio session: shows the exercise and completes this set's task
 * action, or lets the user skip the whole exercise. The host must implement
 * [OnExerciseCompleteListener].
 */
class PerformPhysioExerciseFragment : BaseFragment() {

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    lateinit var taskViewModel: TaskViewModel
    lateinit var photoViewModel: PhotoViewModel

    private lateinit var physioExercise: TaskActionModel
    /**
     * Stays 1 when the argument is missing.
     */
    private var setNumber: Int = 1
    private lateinit var mListener: OnExerciseCompleteListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity().application as TalveNoApplication).appComponent.inject(this)
        // Throws at attach time when the host lacks the interface, rather than later on a button
        // tap.
        mListener = context as? OnExerciseCompleteListener
            ?: throw ClassCastException("$context must implement OnExerciseCompleteListener")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Shared with the session activity, which completes skipped exercises with it.
        taskViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory).get(TaskViewModel::class.java)
        // Scoped to this fragment, so each set's screen has its own photo lookup.
        photoViewModel = ViewModelProviders.of(this, viewModelFactory).get(PhotoViewModel::class.java)
        arguments?.let {
            // Arguments are required, and newInstance supplies them; without them physioExercise
            // stays unset and the read in onCreateView throws.
            physioExercise = Gson().fromJson(it.getString("argPhysioExercise"), TaskActionModel::class.java)
            setNumber = it.getInt("argExerciseSetNumber", 1)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_perform_physio_exercise, container, false)
        val exercise = physioExercise.exerciseTherapy

        rootView.findViewById<TextView>(R.id.exerciseNameTv).text = exercise?.title
        // Example: set 2 of an exercise with occurrenceCount 3 gives "2" and "3"; with a null
        // count the total falls back to the set number, giving 2 of 2.
        rootView.findViewById<TextView>(R.id.setNumberTv).text =
            getString(R.string.set_x_of_y, setNumber, exercise?.occurrenceCount ?: setNumber)

        // Example: repetitions 1, hold 5 and rest null give "1 repetition" plus the hold line. The
        // trim drops the leading newline when repetitions is null but hold or rest is set.
        val details = StringBuilder()
        exercise?.repetitions?.let {
            details.append("$it ${getString(if (it == 1) R.string.repetition else R.string.repetitions)}")
        }
        exercise?.hold?.let { details.append("\n").append(getString(R.string.hold_x_seconds, it)) }
        exercise?.rest?.let { details.append("\n").append(getString(R.string.rest_x_seconds, it)) }
        rootView.findViewById<TextView>(R.id.exerciseDetailsTv).text = details.toString().trim()

        val notesTv = rootView.findViewById<TextView>(R.id.exerciseNotesTv)
        if (exercise?.notes.isNullOrBlank()) notesTv.toGoneVisibility() else notesTv.text = exercise?.notes

        val photoIv = rootView.findViewById<ImageView>(R.id.exercisePhotoIv)
        // Hidden up front so nothing shows when photoId is null or the lookup never emits a path.
        photoIv.toGoneVisibility()
        exercise?.photoId?.let { photoId ->
            photoViewModel.getPhoto(photoId).observe(viewLifecycleOwner, Observer { photoPath ->
                photoIv.toVisibleVisibility()
                // The returned value is read as a local file path; the physio icon shows until the
                // image is decoded.
                Picasso.get().load(File(photoPath)).placeholder(R.drawable.physio_icon).into(photoIv)
            })
        }

        rootView.findViewById<Button>(R.id.completeSetBtn).setOnClickListener { completeSet() }
        rootView.findViewById<TextView>(R.id.skipExerciseBtn).setOnClickListener {
            mListener.skipExercise(physioExercise)
        }
        return rootView
    }

    /**
     * Sends this set's single task action as complete with a full report and without forcing; a
     * missing taskActionId goes as an empty string. The result is observed on viewLifecycleOwner,
     * so it is not delivered once the view is gone.
     */
    private fun completeSet() {
        showLoading()
        taskViewModel.completeTask(
            taskId = physioExercise.taskId,
            taskActionIds = listOf(physioExercise.taskActionId ?: ""),
            complete = true,
            reportType = ReportType.FULL,
            forceCompletion = false
        ).observe(viewLifecycleOwner, Observer { onSetCompleted(it) })
    }

    /**
     * Loading is hidden on both paths; success needs both isSuccess and non-null data, otherwise
     * the server message or a generic error is shown.
     */
    private fun onSetCompleted(response: ApiResponse<TaskModel>) {
        hideLoading()
        val task = response.data
        if (response.isSuccess && task != null) {
            mListener.onExerciseComplete(task, physioExercise, setNumber)
        } else {
            showMessage(getString(R.string.error), response.message ?: getString(R.string.generic_error))
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(physioExercise: TaskActionModel, setNumber: Int) =
            PerformPhysioExerciseFragment().apply {
                arguments = Bundle().apply {
                    // The exercise is stored as JSON because the Bundle holds it as a string;
                    // onCreate reads back the same two keys.
                    putString("argPhysioExercise", Gson().toJson(physioExercise))
                    putInt("argExerciseSetNumber", setNumber)
                }
            }
    }
}
