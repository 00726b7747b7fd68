/*
 * Lets the user build a physiotherapy session from exercises and then create it as a new schedule
 * or save it over an existing one. Exercises come either from manual entry, which is handed to the
 * host activity, or from photos picked with ImagePicker. The session and exercise list live in an
 * activity-scoped PhysioConstructorViewModel, and the RecyclerView adapter holds that same list,
 * so in-place edits here reach the view model. Saving always uploads pending local photos first,
 * one at a time; once none remain, control returns to schedule or edit. On success the activity
 * finishes with RESULT_OK. The host activity must implement AddPhysioExerciseClickListener, and
 * injection in onAttach must run before onCreate reads viewModelFactory.
 */
package com.talveno.android.feature.health.schedule.addtask.physio

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout

import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.dhaval2404.imagepicker.ImagePicker
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.ExerciseTherapy
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.data.models.ScheduleModel
import com.talveno.android.data.models.TaskType
import com.talveno.android.feature.common.UserViewModel
import com.talveno.android.feature.common.base.BaseFragment
import com.talveno.android.feature.customviews.OptionSelectionDialogFragment
import com.talveno.android.feature.customviews.OptionSelectionListener
import com.talveno.android.feature.customviews.OptionSelectionStyle
import com.talveno.android.feature.today.tasks.medication.PhotoViewModel
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.utils.Constants
import com.talveno.android.utils.FileUtils
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toVisibleVisibility

import java.io.File

import javax.inject.Inject

import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * Created through newInstance with no arguments; all state comes from the activity-scoped view
 * model and from photo picks.
 */
class PhysioSessionCreationFragment : BaseFragment() {

    /**
     * Filled by the injection in onAttach, which Android runs before onCreate, so it is ready when
     * the view models are obtained.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelFactory
    /**
     * The host activity, cast in onAttach; it handles adding and opening exercises whenever the
     * screen is not in photo-only mode.
     */
    private lateinit var mListener: AddPhysioExerciseClickListener
    private lateinit var exerciseRv: RecyclerView
    private lateinit var scheduleSessionBtn: Button
    /**
     * Scoped to the host activity, so its session, exercise list and deleted list outlive this
     * fragment instance and are shared with anything else using that activity scope.
     */
    lateinit var physioConstructorViewModel: PhysioConstructorViewModel
    lateinit var photoViewModel: PhotoViewModel
    lateinit var userViewModel: UserViewModel
    private lateinit var programTypeSelectorContainer: LinearLayout
    /**
     * Set when an existing exercise is tapped in photo-only mode, so the next picked image
     * replaces that exercise's photo instead of adding a new exercise; every picker result clears
     * it.
     */
    var actionModelToUpdateWithPhoto: ExerciseTherapy? = null
    /**
     * Decides where adapter clicks go: true sends them to the image picker, false to mListener. It
     * becomes true after any successful pick or when every loaded exercise has no title.
     */
    var isOnlyPhotos: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses the activity as owner, unlike the photo and user view models below, which are
        // scoped to this fragment.
        physioConstructorViewModel = ViewModelProviders.of(
            requireActivity(),
            viewModelFactory
        ).get(PhysioConstructorViewModel::class.java)

        photoViewModel = ViewModelProviders.of(this, viewModelFactory).get(PhotoViewModel::class.java)
        userViewModel = ViewModelProviders.of(this, viewModelFactory).get(UserViewModel::class.java)
        // The click handlers only read this LiveData's current value, so this empty observer is
        // the one subscription the fragment keeps on it.
        val userData = userViewModel.getUserWithBehavior()
        userData?.observe(this) {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_physio_session_creation, container, false)
        // Must run before the observer is registered, because onPhysioExercisesListener touches
        // exerciseRv, scheduleSessionBtn and programTypeSelectorContainer, and those lateinit
        // fields are assigned in setupViews.
        setupViews(rootView)

        physioConstructorViewModel.physioExercises.observe(viewLifecycleOwner) {
            onPhysioExercisesListener(it)
        }
        return rootView
    }

    private fun setupViews(rootView: View) {
        with(rootView) {
            exerciseRv = findViewById(R.id.exerciseRv)
            scheduleSessionBtn = findViewById(R.id.scheduleSessionBtn)
            programTypeSelectorContainer = findViewById(R.id.programTypeSelectorContainer)
            // Computed once when the views are built and only sent as the EDIT analytics property;
            // a non-null scheduleId means the session already exists.
            val edit = physioConstructorViewModel.physioSession.value?.scheduleId != null
            findViewById<LinearLayout>(R.id.photoProgramBtn).setOnClickListener {
                // TUTORIAL_MODE is sent negated: a user who finished the tutorial gives false,
                // while a user who has not, or whose data has not loaded yet (null compares as
                // false), gives true.
                val isTutorialModeOn =
                    userViewModel.getUserWithBehavior()?.value?.data?.hasCompletedTutorial == true
                AnalyticsHelper.trackEvent(
                    AnalyticsEvents.EXERCISE_DETAIL_OPTION, hashMapOf(
                        AnalyticsProperty.TUTORIAL_MODE to !isTutorialModeOn,
                        AnalyticsProperty.OPTION to "image",
                        AnalyticsProperty.EDIT to edit
                    )
                )
                pickImage()
            }
            findViewById<LinearLayout>(R.id.detailsProgramBtn).setOnClickListener {
                val isTutorialModeOn =
                    userViewModel.getUserWithBehavior()?.value?.data?.hasCompletedTutorial == true
                AnalyticsHelper.trackEvent(
                    AnalyticsEvents.EXERCISE_DETAIL_OPTION, hashMapOf(
                        AnalyticsProperty.TUTORIAL_MODE to !isTutorialModeOn,
                        AnalyticsProperty.OPTION to "manual",
                        AnalyticsProperty.EDIT to edit
                    )
                )
                mListener.onAddNewPhysioExerciseClick()
            }

            findViewById<LinearLayout>(R.id.noOptionsBtn).setOnClickListener {
                val isTutorialModeOn =
                    userViewModel.getUserWithBehavior()?.value?.data?.hasCompletedTutorial == true
                AnalyticsHelper.trackEvent(
                    AnalyticsEvents.EXERCISE_DETAIL_OPTION, hashMapOf(
                        AnalyticsProperty.TUTORIAL_MODE to !isTutorialModeOn,
                        AnalyticsProperty.OPTION to "skip",
                        AnalyticsProperty.EDIT to edit
                    )
                )
                // Saves straight away; with an empty list no photo upload is found, so the session
                // is created or edited with whatever exercises it holds.
                if (physioConstructorViewModel.physioSession.value?.scheduleId == null) {
                    onSchedulePhysio()
                } else {
                    onEditPhysio()
                }
            }

            // Exercises with a server photoId but no local file get their photo fetched, and the
            // returned path is stored as photoFile so the adapter can show it once notified.
            val physioExercisesList = physioConstructorViewModel.physioExercises.value ?: emptyList()
            for (exerciseModel in physioExercisesList) {
                if (exerciseModel.photoId != null && exerciseModel.photoFile == null) {
                    val photoObservable = photoViewModel.getPhoto(exerciseModel.photoId!!)
                    photoObservable.observe(viewLifecycleOwner) {
                        exerciseModel.photoFile = File(it)
                        exerciseRv.adapter?.notifyDataSetChanged()
                    }
                }
            }
            // An empty list leaves isOnlyPhotos unchanged; otherwise it becomes true only if no
            // exercise has a title, e.g. two photo-only entries give true and one titled entry
            // among them gives false.
            if (physioExercisesList.isNotEmpty()) {
                isOnlyPhotos = (physioExercisesList as ArrayList<ExerciseTherapy>).all { it.title == null }
            }

            exerciseRv.layoutManager = LinearLayoutManager(this@PhysioSessionCreationFragment.context)
            // If the view model's value is null or not a MutableList, the adapter gets a fresh
            // detached list instead.
            exerciseRv.adapter = AddPhysioExerciseAdapter(
                // The adapter shares the view model's list, so changes show after a notify.
                physioConstructorViewModel.physioExercises.value as? MutableList<ExerciseTherapy> ?: mutableListOf(),
                requireContext()
            ).apply {
                // In photo-only mode, both "add" and "open" clicks go to the picker; otherwise
                // they are forwarded to the host activity.
                addPhysioExerciseClickListener = object : AddPhysioExerciseClickListener {
                    override fun onAddNewPhysioExerciseClick() {
                        if (this@PhysioSessionCreationFragment.isOnlyPhotos) {
                            pickImage()
                        } else {
                            mListener.onAddNewPhysioExerciseClick()
                        }
                    }

                    override fun onPhysioExerciseClick(exerciseModel: ExerciseTherapy) {
                        if (this@PhysioSessionCreationFragment.isOnlyPhotos) {
                            // Remembered so onActivityResult attaches the new image to this
                            // exercise.
                            actionModelToUpdateWithPhoto = exerciseModel
                            pickImage()
                        } else {
                            mListener.onPhysioExerciseClick(exerciseModel)
                        }
                    }

                    override fun onPhysioExerciseDeleteClick(exerciseModel: ExerciseTherapy) {
                        physioConstructorViewModel.deleteExercise(exerciseModel)
                        // Resyncs the adapter, save button and selector with the list as it stands
                        // after the deletion.
                        onPhysioExercisesListener(physioConstructorViewModel.physioExercises.value ?: emptyList())
                    }
                }
            }

            // A null scheduleId means the session has not been saved yet, so the button creates
            // it; otherwise the button edits it.
            if (physioConstructorViewModel.physioSession.value?.scheduleId == null) {
                scheduleSessionBtn.setOnClickListener {
                    onSchedulePhysio()
                }
            } else {
                scheduleSessionBtn.setOnClickListener {
                    onEditPhysio()
                }

                // When editing, an exercise is removed before display if the list holds exactly
                // that one exercise, its order is null and its title equals the session name; the
                // empty list then disables saving and shows the selector again.
                if (physioExercisesList.size == 1 && physioExercisesList.first().order == null && physioExercisesList.first().title == physioConstructorViewModel.physioSession.value?.name) {
                    physioConstructorViewModel.deleteExercise(physioExercisesList.first())
                    onPhysioExercisesListener(physioConstructorViewModel.physioExercises.value ?: emptyList())
                }
            }
        }
    }

    /**
     * The only place that syncs the controls with the list: saving is enabled only with at least
     * one exercise, and the program-type selector shows only while the list is empty, e.g. size 0
     * disables the button and shows the selector.
     */
    internal fun onPhysioExercisesListener(physioExercises: List<ExerciseTherapy>) {
        exerciseRv.adapter?.notifyDataSetChanged()
        scheduleSessionBtn.isEnabled = physioExercises.size > 0
        if (physioExercises.size > 0) {
            programTypeSelectorContainer.toGoneVisibility()
        } else {
            programTypeSelectorContainer.toVisibleVisibility()
        }
    }

    /**
     * Tracks the event, then offers gallery (positive) or camera (negative); cancel and the last
     * option do nothing. The picked image arrives in onActivityResult under
     * ImagePicker.REQUEST_CODE.
     */
    private fun pickImage() {
        val isTutorialModeOn = userViewModel.getUserWithBehavior()?.value?.data?.hasCompletedTutorial == true
        AnalyticsHelper.trackEvent(
            AnalyticsEvents.PHYSIO_ADD_EXERCISE_PHOTO, hashMapOf(
                AnalyticsProperty.TUTORIAL_MODE to !isTutorialModeOn,
            )
        )
        val optionsDialog = OptionSelectionDialogFragment.newOptionsInstance(
            null,
            getString(R.string.where_upload_image),
            getString(R.string.gallery),
            getString(R.string.camera),
            getString(R.string.cancel),
            null,
            OptionSelectionStyle(
                R.drawable.action_button_background,
                R.drawable.action_button_background,
                null,
                null,
                R.drawable.perx_icon,
                null
            )
        )
        optionsDialog.setOptionSelectionListener(object : OptionSelectionListener {
            override fun onPositiveClick() {
                // Both sources cap the result at 1080 by 1080 pixels.
                ImagePicker.with(this@PhysioSessionCreationFragment)
                    .galleryOnly()
                    .maxResultSize(1080, 1080)
                    .start()
            }

            override fun onCancelClick() {
            }

            override fun onlastOptionClick() {
            }

            override fun onNegativeClick() {
                ImagePicker.with(this@PhysioSessionCreationFragment)
                    .cameraOnly()
                    .maxResultSize(1080, 1080)
                    .start()
            }
        })
        // commitAllowingStateLoss lets the dialog be added even after state was saved, at the cost
        // that it may not be restored.
        childFragmentManager.beginTransaction()
            .add(optionsDialog, null)
            .commitAllowingStateLoss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (ImagePicker.REQUEST_CODE == requestCode) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    // Any successful pick switches the whole screen to photo-only mode, including
                    // later adapter clicks and the action bar title.
                    isOnlyPhotos = true
                    updateButtonTexts(true)
                    showLoading()
                    // Turns the returned URI into a File in the cache directory, named by
                    // getDefaultFileName with the JPEG suffix, inside a coroutine tied to the
                    // fragment's lifecycle.
                    lifecycleScope.launch {
                        val file = FileUtils.getFileFromUri(
                            data?.data!!, requireContext().cacheDir,
                            FileUtils.getDefaultFileName(Constants.JPEG_SUFFIX),
                            requireContext().contentResolver
                        )
                        // Replaces the photo of the remembered exercise, then clears the target so
                        // the next pick adds a new exercise.
                        if (actionModelToUpdateWithPhoto != null) {
                            actionModelToUpdateWithPhoto?.photoFile = file
                            (exerciseRv.adapter as? AddPhysioExerciseAdapter)?.notifyDataSetChanged()
                            actionModelToUpdateWithPhoto = null
                        } else {
                            // A new exercise holds only the local file; it is uploaded and given a
                            // photoId when the session is saved.
                            val actionModel = ExerciseTherapy(photoFile = file)
                            val physioExercises =
                                (exerciseRv.adapter as? AddPhysioExerciseAdapter)?.physioExercises as? ArrayList<ExerciseTherapy>
                            // Appends to the adapter's list, which it shares with the view model,
                            // then resyncs the controls.
                            physioExercises?.add(actionModel)
                            onPhysioExercisesListener(physioExercises ?: emptyList())
                        }
                        hideLoading()
                    }
                }
                // On a picker error the message is shown; a cancel or any other result only drops
                // the pending target.
                ImagePicker.RESULT_ERROR -> {
                    actionModelToUpdateWithPhoto = null
                    showMessage(getString(R.string.sorry), ImagePicker.getError(data))
                }
                else -> {
                    actionModelToUpdateWithPhoto = null
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Passes the mode to the adapter and redraws it; the framework action bar title changes only
     * when entering photo-only mode.
     */
    private fun updateButtonTexts(bOnlyPhotos: Boolean) {
        (exerciseRv.adapter as? AddPhysioExerciseAdapter)?.apply {
            onlyPhotos = bOnlyPhotos
            notifyDataSetChanged()
        }
        if (bOnlyPhotos) {
            activity?.actionBar?.title =
                getString(R.string.add_physiotherapy_images)
        }
    }

    /**
     * Creates a new schedule. If any exercise still has a local photoFile, uploads run first, and
     * uploadExercisePhotos calls back here once none remain. Nothing happens if the session or the
     * list is null.
     */
    private fun onSchedulePhysio() {
        val physioSesh = physioConstructorViewModel.physioSession.value
        val physioExercises = physioConstructorViewModel.physioExercises.value
        val uploadingFile = (physioExercises?.firstOrNull { t -> t.photoFile != null })
        if (uploadingFile != null) {
            uploadExercisePhotos()
        } else if (physioSesh != null && physioExercises != null) {
            val isTutorialModeOn =
                userViewModel.getUserWithBehavior()?.value?.data?.hasCompletedTutorial == true
            AnalyticsHelper.trackEvent(
                AnalyticsEvents.PHYSIO_SAVE_SESSION, hashMapOf(
                    AnalyticsProperty.TUTORIAL_MODE to !isTutorialModeOn
                )
            )
            showLoading()
            // Loading stays visible until onScheduleAdded handles the response.
            physioConstructorViewModel.schedulePhysioSession(physioSesh, physioExercises)
                ?.observe(viewLifecycleOwner) {
                    onScheduleAdded(it)
                }
        }
    }

    /**
     * Uploads one photo per pass: the first exercise with a photoFile is uploaded, and on success
     * its file is cleared and its photoId set before recursing, so the next pass finds the next
     * one. For example, three photos give three uploads followed by one schedule or edit call. A
     * failure stops the chain with a message, leaving the remaining files to be retried on the
     * next save.
     */
    internal fun uploadExercisePhotos() {
        val physioExercises = physioConstructorViewModel.physioExercises.value
        val uploadingFile = (physioExercises?.firstOrNull { t -> t.photoFile != null })
        if (uploadingFile != null) {
            Timber.d("UPLOADING PHOTO FOR EXERCISE ${uploadingFile.title}")
            showLoading()
            val photoModel = photoViewModel.uploadPhoto(uploadingFile.photoFile!!)
            photoModel.observe(viewLifecycleOwner) { photoResponse ->
                if (photoResponse?.responseStatus == ResponseStatus.SUCCESS) {
                    uploadingFile.photoFile = null
                    uploadingFile.photoId = photoResponse.data?.photoId
                    uploadExercisePhotos()
                } else {
                    hideLoading()
                    showMessage(getString(R.string.sorry), photoResponse?.message)
                }
            }
        } else {
            // With nothing left to upload, control goes back to create or edit depending on
            // whether the session already has a scheduleId.
            if (physioConstructorViewModel.physioSession.value?.scheduleId == null) {
                onSchedulePhysio()
            } else {
                onEditPhysio()
            }
        }
    }

    /**
     * Saves changes to an existing schedule under the same photos-first rule, and sends the
     * exercises removed from the list; a null deleted list is sent as empty.
     */
    private fun onEditPhysio() {
        val physioSesh = physioConstructorViewModel.physioSession.value
        val physioExercisesList = physioConstructorViewModel.physioExercises.value
        val deletedList = physioConstructorViewModel.deletedList.value

        if (physioSesh != null && physioExercisesList != null) {
            val photosToUpload = physioExercisesList.any { it.photoFile != null }
            if (photosToUpload) {
                uploadExercisePhotos()
                return
            }

            showLoading()
            physioConstructorViewModel.editPhysio(
                physioTask = physioSesh,
                physioExercisesList = physioExercisesList,
                deletedExercises = deletedList ?: emptyList()
            ).observe(viewLifecycleOwner) {
                onScheduleEdited(it)
            }
        }
    }

    /**
     * Both outcomes hide the loading started before the request; success records the task and
     * closes the activity with RESULT_OK, while failure keeps the screen open and shows the server
     * message.
     */
    private fun onScheduleAdded(scheduleResponse: ApiResponse<List<ScheduleModel>>) {
        hideLoading()
        if (scheduleResponse.responseStatus == ResponseStatus.SUCCESS) {
            val isTutorialModeOn =
                userViewModel.getUserWithBehavior()?.value?.data?.hasCompletedTutorial == true
            AnalyticsHelper.trackEvent(
                AnalyticsEvents.TASK_ADDED, hashMapOf(
                    AnalyticsProperty.TUTORIAL_MODE to !isTutorialModeOn,
                    AnalyticsProperty.TASK_TYPE to TaskType.PHYSIO
                )
            )
            activity?.setResult(Activity.RESULT_OK)
            activity?.finish()
        } else {
            showMessage(getString(R.string.sorry), scheduleResponse.message)
        }
    }

    /**
     * Mirrors onScheduleAdded for edits, with a different analytics event and a single
     * ScheduleModel response.
     */
    private fun onScheduleEdited(scheduleResponse: ApiResponse<ScheduleModel>) {
        hideLoading()
        if (scheduleResponse.responseStatus == ResponseStatus.SUCCESS) {
            val isTutorialModeOn =
                userViewModel.getUserWithBehavior()?.value?.data?.hasCompletedTutorial == true
            AnalyticsHelper.trackEvent(
                AnalyticsEvents.PHYSIO_EDITED, hashMapOf(
                    AnalyticsProperty.TUTORIAL_MODE to !isTutorialModeOn,
                )
            )
            activity?.setResult(Activity.RESULT_OK)
            activity?.finish()
        } else {
            showMessage(getString(R.string.sorry), scheduleResponse.message)
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(): PhysioSessionCreationFragment {
            return PhysioSessionCreationFragment()
        }
    }

    /**
     * Injects dependencies first, so viewModelFactory is set before onCreate, then binds the host
     * as listener, failing at once with a clear message if it does not implement the interface.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity().application as TalveNoApplication).appComponent.inject(this)
        try {
            mListener = context as AddPhysioExerciseClickListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement AddPhysioExerciseClickListener")
        }
    }
}
