/*
 * Walks the user through verifying a dose: show the medication card, capture a photo with CameraX,
 * confirm the photo, confirm the dose was taken, then complete the task on the server. currentStep
 * records the stage, and nextStep and previousStep dispatch on it; nextBtn is disabled while a
 * stage is working and re-enabled when it is ready. Submission uploads the photo through
 * PhotoViewModel only when both photo behaviors are true and a photo is shown; it then calls
 * TaskViewModel.completeTask, whose result flows into onMedicationTaken. onMedicationTaken either
 * finishes the activity or opens GameActivity. Camera failures fall back to an image picker whose
 * result returns through onActivityResult.
 */
package com.talveno.android.feature.today.tasks.medication

import android.Manifest
import android.animation.LayoutTransition
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.github.dhaval2404.imagepicker.ImagePicker
import com.google.gson.Gson
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.PhotoModel
import com.talveno.android.data.models.ReportType
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.data.models.TaskModel
import com.talveno.android.data.models.UserBehaviorType
import com.talveno.android.feature.common.UserViewModel
import com.talveno.android.feature.common.base.BaseFragment
import com.talveno.android.feature.customviews.ConfirmationDialogFragment
import com.talveno.android.feature.customviews.ConfirmationListener
import com.talveno.android.feature.customviews.DialogStyle
import com.talveno.android.feature.game.GameActivity
import com.talveno.android.feature.today.tasks.TaskViewModel
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.utils.loadImageFromFile
import com.talveno.android.utils.startBouncingAnimation
import com.talveno.android.utils.toAMPMformat
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toStringFormat
import com.talveno.android.utils.toVisibleVisibility
import com.squareup.picasso.Picasso
import io.heap.autocapture.capture.HeapInstrumentation
import java.io.File
import java.text.DecimalFormat
import java.util.Date
import javax.inject.Inject
import timber.log.Timber

/**
 * Argument key for the Gson JSON of the TaskModel; newInstance and onCreate write the same literal
 * rather than this constant, so all three must stay equal.
 */
private const val ARG_TASK_MODEL = "argTimeItem"

/**
 * Request code checked in onRequestPermissionsResult to recognise the camera permission prompt
 * started from startCamera.
 */
private const val REQUEST_CAMERA_PERMISSION = 1234
/**
 * Request code for GameActivity; when it comes back, the host activity finishes with RESULT_OK and
 * the game's data.
 */
private const val REQUEST_PLAY_GAME = 1300

class MedVerificationFragment : BaseFragment() {
    // UI ELEMENTS
    lateinit var cardContainer: ViewGroup
    /**
     * Nullable, unlike the other views; every use goes through a safe call, so a layout without
     * cameraContainer makes its visibility changes do nothing.
     */
    var cameraContainer: ViewGroup? = null
    lateinit var cameraPreview: PreviewView
    lateinit var topContainer: ViewGroup
    lateinit var messageTv: TextView
    lateinit var instructionTv: TextView
    lateinit var nextBtn: Button
    lateinit var previousBtn: TextView
    lateinit var photoTakenIv: ImageView
    lateinit var flashBtn: ImageView
    lateinit var skipVerificationBtn: Button
    lateinit var actionButtonContainer: ViewGroup

    // CLASSES
    lateinit var userViewModel: UserViewModel
    lateinit var taskViewModel: TaskViewModel
    lateinit var photoViewModel: PhotoViewModel
    /**
     * Decoded from the arguments in onCreate; setupViews and the adapter assert it non-null, so
     * the fragment has to be created through newInstance.
     */
    private var taskModel: TaskModel? = null

    // VARIABLES
    private var imageCapture: ImageCapture? = null
    /**
     * Selects what the next tap does. It starts at INFORMATION, and each stage method moves it on.
     * It is set to NONE once submission begins, so later taps of nextBtn fall into the empty
     * branch.
     */
    var currentStep: VerificationStep = VerificationStep.INFORMATION
    /**
     * Holds either the file CameraX writes in takePhoto or the file returned by the image picker;
     * submitPhoto uploads whichever was stored last.
     */
    var photoFile : File? = null
    /**
     * True while a system permission prompt or the camera-error fallback is up. The onResume that
     * follows those dialogs then only clears the flag instead of re-enabling nextBtn.
     */
    var isRequestingPermission : Boolean = false

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    /**
     * Stages in flow order. Each value names the action the next tap performs: INFORMATION opens
     * the camera, TAKE_PHOTO captures, CHECK_PHOTO accepts the photo, and TAKE_MED submits.
     */
    enum class VerificationStep {            INFORMATION ,     TAKE_PHOTO ,      CHECK_PHOTO ,     TAKE_MED , NONE}

    companion object {
        /**
         * Stores the task as JSON in the arguments bundle, so the framework restores it with the
         * fragment; onCreate decodes it with the same key.
         */
        @JvmStatic
        fun newInstance(taskModel: TaskModel): MedVerificationFragment {
            val fragment = MedVerificationFragment()
            val args = Bundle()
            args.putString("argTimeItem", Gson().toJson(taskModel))
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Decodes the task before onCreateView, which needs it. It also starts VERIFY_MEDICATION with
     * trackEventTime; the same event is tracked again in onMedicationTaken on success.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            taskModel = Gson().fromJson(it.getString("argTimeItem"), TaskModel::class.java)
        }


        // ANALYTICS
        AnalyticsHelper.trackEvent(AnalyticsEvents.TAKE_MED_NOW)
        AnalyticsHelper.trackEventTime(AnalyticsEvents.VERIFY_MEDICATION)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val rootView = inflater.inflate(R.layout.fragment_med_verification, container, false)

        // The view models come from the injected factory, so onAttach must already have injected
        // viewModelFactory when this runs.
        userViewModel = ViewModelProviders.of(this, viewModelFactory).get(UserViewModel::class.java)
        photoViewModel = ViewModelProviders.of(this, viewModelFactory).get(PhotoViewModel::class.java)
        taskViewModel = ViewModelProviders.of(this, viewModelFactory).get(TaskViewModel::class.java)
        // The empty observer keeps the user LiveData observed while the view exists. The step
        // methods never observe it: they only read the current value of what getUserWithBehavior
        // returns, and that value may still be null.
        userViewModel.getUserWithBehavior(false)?.observe(viewLifecycleOwner) {
        }

        setupViews(rootView)

        return rootView
    }

    /**
     * Fills the card with the meds list, the time and one icon column per task action, binds the
     * view fields and wires the buttons. No step method can run before this, since they all use
     * the lateinit views bound here.
     */
    private fun setupViews(rootView: View?) {
        rootView?.let {
            // POPULATE CARD
            val medsListView = it.findViewById<ListView>(R.id.medsLv)
            val medsAdapter = MedsAdapter(taskModel!!)
            medsListView.adapter = medsAdapter

            // SET TIME
            HeapInstrumentation.suppress_android_widget_TextView_setText(it.findViewById(R.id.medTimeTv) as TextView, toAMPMformat(taskModel!!.time ?: "00:00"))


            // HIGHLIGHT NAV BUTTON
            val reminderBtn = it.findViewById<Button>(R.id.nextBtn)
            reminderBtn.startBouncingAnimation(650L)

            // Adds one column per task action, showing its icon and dosage, to
            // horizontalMedsLayout; a null action list adds none.
            taskModel!!.taskActions?.let { medActions ->
                for (medication in medActions) {
                    // Inflated with attachToRoot false and added to the parent below, so the
                    // column keeps the layout params it got from horizontalMedsLayout.
                    val medContainerView = LayoutInflater.from(getContext()).inflate(R.layout.column_medication, it.findViewById(R.id.horizontalMedsLayout), false)

                    val medIconIv = medContainerView.findViewById<ImageView>(R.id.medIconIv)
                    val medIconUrl = medication.medicationAction?.medicationIcon?.url2x
                    val medDosageTv = medContainerView.findViewById<TextView>(R.id.medDosageTv)
                    Picasso.get().load(medIconUrl).into(medIconIv)
                    // The #.## pattern drops trailing zeros and keeps at most two decimals with
                    // half-even rounding. For example, 2.0 shows as 2, 0.125 as 0.12, and a
                    // missing dosage as 0.
                    val df = DecimalFormat("#.##")
                    HeapInstrumentation.suppress_android_widget_TextView_setText(medDosageTv, df.format(medication.medicationAction?.dosageAmount
                        ?: 0.0))

                    val parentLayout = it.findViewById<LinearLayout>(R.id.horizontalMedsLayout)
                    parentLayout.addView(medContainerView)
                }
            }

            topContainer = it.findViewById(R.id.topContainer)
            nextBtn = it.findViewById(R.id.nextBtn)
            cardContainer = it.findViewById(R.id.cardContainer)
            cameraContainer = it.findViewById(R.id.cameraContainer)
            cameraPreview = it.findViewById(R.id.cameraPreview)
            messageTv = it.findViewById(R.id.messageTv)
            instructionTv = it.findViewById(R.id.instructionTv)
            previousBtn = it.findViewById(R.id.previousBtn)
            actionButtonContainer = it.findViewById(R.id.actionButtonsContainer)
            photoTakenIv = it.findViewById(R.id.photoTakenIv)
            flashBtn = it.findViewById(R.id.flashBtn)
            skipVerificationBtn = it.findViewById(R.id.skipVerificationBtn)

            // VIEWS TO HIDE FOR ANALYTICS
            AnalyticsHelper.ignoreView(cameraPreview)
            AnalyticsHelper.ignoreView(photoTakenIv)
            AnalyticsHelper.ignoreView(cardContainer.findViewById<TextView>(R.id.medTimeTv))

            // SETUP LISTENERS
            it.findViewById<Button>(R.id.nextBtn).setOnClickListener { nextStep() }
            previousBtn.setOnClickListener { previousStep() }
            flashBtn.setOnClickListener { toggleFlash()}
            skipVerificationBtn.setOnClickListener { onSkipVerification() }
        }
    }

    /**
     * Disables nextBtn before dispatching, so a quick double tap cannot run the same stage twice.
     * The stage method, its callback or initializeCamera turns the button back on; at NONE it
     * stays off.
     */
    private fun nextStep() {
        nextBtn.isEnabled = false
        when (currentStep) {
            VerificationStep.INFORMATION -> startCamera(true)
            VerificationStep.TAKE_PHOTO -> takePhoto()
            VerificationStep.CHECK_PHOTO -> checkPhoto()
            VerificationStep.TAKE_MED -> submitPhoto()
            else -> {}
        }
    }

    /**
     * Only two stages react. CHECK_PHOTO reopens the camera UI for a retake without waiting for
     * the animation. TAKE_MED shows a reminder and stays on the stage.
     */
    private fun previousStep(){
        when (currentStep) {
            VerificationStep.CHECK_PHOTO -> startCamera(false)
            VerificationStep.TAKE_MED ->showTakeMedRemainder()
            else -> {}
        }
    }


    /**
     * Runs three gates in order: the user's photo behaviors, then the camera permission, then the
     * camera UI. With waitAnimation true, initializeCamera is deferred until topContainer's layout
     * transition has revealed cameraContainer; with false it is not called, and nextBtn is simply
     * re-enabled.
     */
    private fun startCamera(waitAnimation: Boolean)
    {
        // CHECK PHOTO BEHAVIORS
        AnalyticsHelper.trackEvent(AnalyticsEvents.PHOTO_STEP, mapOf(AnalyticsProperty.TUTORIAL_STEP_NAME to "OpeningCamera"))

        // The != false test lets a missing user, missing data or unknown behavior through; only an
        // explicit false for either behavior skips the photo. submitPhoto tests == true, so with
        // no user data the camera can open while the photo is not uploaded.
        if(userViewModel.getUserWithBehavior(false)?.value?.data?.hasBehavior(UserBehaviorType.canTakePhotos) != false &&
            userViewModel.getUserWithBehavior(false)?.value?.data?.hasBehavior(UserBehaviorType.canTakePhotosMedication) != false) {
            //CHECK PERMISSIONS
            if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {
                // An in-app dialog explains the request first; only its positive button raises the
                // system permission prompt.
                val confirmationDialogFragment = ConfirmationDialogFragment.newPermissionInstance(
                    getString(R.string.turn_on_camera),
                    getString(R.string.camera_permission_message),
                    getString(R.string.ok),
                    getString(R.string.no_thanks))
                confirmationDialogFragment.setConfirmationListener(object : ConfirmationListener {
                    override fun onPositiveClick() {
                        // Marks the prompt so that the onResume that follows the system dialog
                        // leaves nextBtn alone.
                        isRequestingPermission = true
                        requestPermissions( arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA_PERMISSION)
                    }

                    override fun onNegativeClick() {
                        val dialog = ConfirmationDialogFragment.newWarningInstance(getString(R.string.turn_on_camera),
                            getString(R.string.camera_permission_cancelled),
                            getString(R.string.ok), null)
                        dialog.show(childFragmentManager, null)
                        // Declining skips the photo. With currentStep at CHECK_PHOTO, nextStep
                        // runs checkPhoto and the screen moves straight to the take-medication
                        // stage.
                        currentStep = VerificationStep.CHECK_PHOTO
                        nextStep()
                    }
                })

                confirmationDialogFragment.show(childFragmentManager, null)

            } else {
                // UPDATE UI
                currentStep = VerificationStep.TAKE_PHOTO
                // Shows the camera area and hides the time and meds list. With waitAnimation, this
                // visibility change starts the transition the listener below waits for.
                cameraContainer?.toVisibleVisibility()
                cardContainer.findViewById<TextView>(R.id.medTimeTv).toGoneVisibility()
                cardContainer.findViewById<ListView>(R.id.medsLv).toGoneVisibility()
                previousBtn.visibility = View.GONE
                photoTakenIv.visibility = View.GONE

                HeapInstrumentation.suppress_android_widget_TextView_setText(messageTv, getString(R.string.take_photo_message))
                HeapInstrumentation.suppress_android_widget_TextView_setText(instructionTv, getString(R.string.take_photo_instructions))
                HeapInstrumentation.suppress_android_widget_TextView_setText(nextBtn, getString(R.string.take_photo))

                // WAIT FOR ANIMATION
                if (waitAnimation)
                {
                    // The listener is called for every animated child. It acts only when
                    // cameraContainer finishes its transition, and then removes itself, so the
                    // camera is initialised once per call.
                    topContainer.layoutTransition.addTransitionListener(object :LayoutTransition.TransitionListener {
                        override fun endTransition(
                            transition: LayoutTransition?,
                            container: ViewGroup?,
                            view: View?,
                            transitionType: Int
                        ) {
                            if (view == cameraContainer)
                            {
                                Timber.d("CAMERA VISIBLE")
                                Timber.w("Opening camera")
                                // Kept off until initializeCamera has bound the preview and
                                // capture use cases.
                                nextBtn.isEnabled = false
                                initializeCamera()
                                topContainer.layoutTransition.removeTransitionListener(this)
                            }
                        }

                        override fun startTransition(
                            transition: LayoutTransition?,
                            container: ViewGroup?,
                            view: View?,
                            transitionType: Int
                        ) {
                        }

                    })

                }
                else{
                    nextBtn.isEnabled = true
                }
            }
        }
        else { //IF USER CAN'T TAKE PHOTOS SKIP STEP
            Timber.d("THE USER CANT TAKE PHOTOS, MOVING TO NEXT STEP")
            // Users without the photo behaviors jump to CHECK_PHOTO, and nextStep runs checkPhoto
            // right away, so no camera UI is ever shown.
            currentStep = VerificationStep.CHECK_PHOTO
            nextBtn.isEnabled = true
            nextStep()
        }

    }

    /**
     * Reminder shown when the user answers not yet on the take-medication stage. The stage and
     * buttons are unchanged, so nextBtn still submits.
     */
    fun showTakeMedRemainder() {
        val confirmationDialogFragment = ConfirmationDialogFragment.newWarningInstance(getString(R.string.do_not_forget),
            getString(R.string.do_not_forget_info),
            getString(R.string.ok), null)
        confirmationDialogFragment.show(childFragmentManager, null)
    }

    /**
     * Moves the stage to CHECK_PHOTO as soon as capture is requested, before the file is written.
     * The file goes in the cache directory, named from the current time in yyyyMMdd_HHmmss form
     * plus .jpg. cameraImageSavedCallback re-enables nextBtn after a successful save.
     */
    private fun takePhoto() {
        AnalyticsHelper.trackEvent(AnalyticsEvents.PHOTO_STEP, mapOf(AnalyticsProperty.TUTORIAL_STEP_NAME to "TakePicture"))

        currentStep = VerificationStep.CHECK_PHOTO

        this.photoFile = File(getContext()?.cacheDir,
            "${Date().toStringFormat("yyyyMMdd_HHmmss")}.jpg")
        val outputOptions = ImageCapture.OutputFileOptions.Builder(this.photoFile!!).build()

        // The main executor makes the callback run on the UI thread, so it may update views
        // directly.
        imageCapture?.takePicture(outputOptions, ContextCompat.getMainExecutor(requireContext()), cameraImageSavedCallback)

        nextBtn.isEnabled = false
    }


    /**
     * Success previews the saved file and turns the screen into the photo-confirmation state, with
     * previousBtn visible for a retake. Failure goes to the picker fallback.
     */
    val cameraImageSavedCallback = object : ImageCapture.OnImageSavedCallback {
        override fun onError(exc: ImageCaptureException) {
            Timber.w("Error saving image")
            Timber.e(exc)
            // The view can be gone by the time a slow capture fails; in that case no dialog is
            // shown.
            if (view == null) return
            showCameraException(exc)
        }

        override fun onImageSaved(output: ImageCapture.OutputFileResults) {
            Timber.w("Image saved!: ${output.savedUri}")
            AnalyticsHelper.trackEvent(AnalyticsEvents.PHOTO_STEP, mapOf(AnalyticsProperty.TUTORIAL_STEP_NAME to "PictureTaken"))
            // Loads from photoFile rather than savedUri because the output was given to CameraX as
            // a file.
            photoFile?.let { f ->
                photoTakenIv.loadImageFromFile(f)
            }

            HeapInstrumentation.suppress_android_widget_TextView_setText(messageTv, getString(R.string.take_photo_confirmation))
            HeapInstrumentation.suppress_android_widget_TextView_setText(instructionTv, getString(R.string.take_photo_confirmation_message))
            HeapInstrumentation.suppress_android_widget_TextView_setText(nextBtn, getString(R.string.yes_submit))
            previousBtn.toVisibleVisibility()
            photoTakenIv.toVisibleVisibility()
            nextBtn.isEnabled = true
        }
    }


    /**
     * Hides the camera, brings the card back and asks whether the dose was taken. The time label
     * returns after a 700 ms delay, while the list shows at once. photoTakenIv is hidden but keeps
     * its image, so submitPhoto still finds the drawable. Free users get no instruction text.
     */
    private fun checkPhoto() {
        currentStep = VerificationStep.TAKE_MED
        cameraContainer?.visibility = View.GONE
        this.cardContainer.findViewById<TextView>(R.id.medTimeTv).postDelayed({
            this.cardContainer.findViewById<TextView>(R.id.medTimeTv).visibility = View.VISIBLE
        }, 700)

        val medsListView = this.cardContainer.findViewById<ListView>(R.id.medsLv)
        medsListView.visibility = View.VISIBLE
        previousBtn.visibility = View.VISIBLE
        photoTakenIv.visibility = View.GONE

        val isFree = userViewModel.getUserWithBehavior()?.value?.data?.isFreeUser == true
        HeapInstrumentation.suppress_android_widget_TextView_setText(messageTv, getString(R.string.take_medication_now))
        if (isFree) {
            instructionTv.toGoneVisibility()
        }
        else {
            HeapInstrumentation.suppress_android_widget_TextView_setText(instructionTv, getString(R.string.take_medication_now_message))
        }

        HeapInstrumentation.suppress_android_widget_TextView_setText(nextBtn, getString(R.string.yes_taken))
        HeapInstrumentation.suppress_android_widget_TextView_setText(previousBtn, getString(R.string.not_yet))
        nextBtn.isEnabled = true
    }




    /**
     * Sets NONE so no further tap reaches a stage, shows loading, then either uploads the photo or
     * completes the task without one. Every path ends in onMedicationTaken or onPhotoSubmitted,
     * which hide the loading.
     */
    private fun submitPhoto() {
        currentStep = VerificationStep.NONE
        showLoading()
        if(userViewModel.getUserWithBehavior(false)?.value?.data?.hasBehavior(UserBehaviorType.canTakePhotos) == true &&
            userViewModel.getUserWithBehavior(false)?.value?.data?.hasBehavior(UserBehaviorType.canTakePhotosMedication) == true)
        {
            Timber.d("THE USER HAS THE 'CAN TAKE PHOTOS' BEHAVIOR")
            // IF ACTIVITY DOES NOT HAVE A PHOTO COMPLETES WITHOUT PHOTO
            if (photoTakenIv.drawable == null)
            {
                // An empty image view means the photo stage was skipped, so the task completes
                // with a null photoId, the same as for users without the photo behaviors.
                taskViewModel.completeTask(taskModel?.taskId, taskModel?.taskActions?.map { m -> m.taskActionId!! },
                    photoId = null, null, true, reportType = ReportType.FULL , false, false)
                 .observe(viewLifecycleOwner, Observer
                    {response -> onMedicationTaken(response)})
            }
            else{
                // A drawable in photoTakenIv comes either from takePhoto's file or from the
                // picker's file, and both are stored in photoFile before the image is shown.
                val photoFile = this.photoFile!!
                // Passes true as asyncRequest; the upload result goes to onPhotoSubmitted, which
                // chains the completion.
                photoViewModel.uploadPhoto(photoFile, true)
                    .observe(viewLifecycleOwner, Observer {
                            response -> onPhotoSubmitted(response) })
            }
        }
        else {
            taskViewModel.completeTask(taskModel?.taskId, taskModel?.taskActions?.map { m -> m.taskActionId!! },
                photoId = null, null, true, reportType = ReportType.FULL , false, false)
             .observe(viewLifecycleOwner, Observer
                {response -> onMedicationTaken(response)})
        }
    }

    /**
     * On success, completes the task with the uploaded photo's id. On a connection error, offers
     * to complete without the photo or to close the screen. Any other failure goes to
     * processDefaultResponse.
     */
    private fun onPhotoSubmitted(response: ApiResponse<PhotoModel> ) {

        if (response.isSuccess == true) {
            taskViewModel.completeTask(taskModel?.taskId, taskModel?.taskActions?.map{m -> m.taskActionId!!},
                photoId = response.data?.photoId!!, null, true, reportType = ReportType.FULL, false, false)
             .observe(viewLifecycleOwner, Observer
                {res -> onMedicationTaken(res)})
        }
        else if (response.responseStatus == ResponseStatus.CONNECTION_ERROR)
        {
            hideLoading()
            Timber.d("Connection error while uploading photo")
            val confirmationDialogFragment = ConfirmationDialogFragment.newInstance(
                getString(R.string.sorry),
                getString(R.string.no_connection_complete_task),
                getString(R.string.ok),
                getString(R.string.cancel),
                R.drawable.no_internet, DialogStyle.INFO)
            confirmationDialogFragment.setConfirmationListener(object : ConfirmationListener {
                override fun onPositiveClick() {
                    Timber.d("POSITIVE")
                    // This completion differs from the usual call in two flags: false in place of
                    // the first true, and true as the last argument. Its response is not
                    // inspected; the activity finishes with RESULT_OK whatever comes back.
                    taskViewModel.completeTask(taskModel?.taskId, taskModel?.taskActions?.map{m -> m.taskActionId!!},
                        photoId = null, null, false, reportType = ReportType.FULL, false, true)
                     .observe(viewLifecycleOwner, Observer
                        {
                            activity?.setResult(Activity.RESULT_OK)
                            activity?.finish()
                        }
                     )

                }

                override fun onNegativeClick() {
                    // Cancel closes the screen without setting a result.
                    activity?.finish()
                }
            })

            // commitNowAllowingStateLoss adds the dialog synchronously and does not throw if the
            // fragment state was already saved.
            childFragmentManager.beginTransaction().add(confirmationDialogFragment, null).commitNowAllowingStateLoss()
        }
        else {
            processDefaultResponse(response)
        }
    }



    /**
     * Shared end point of every completion request. It hides loading; on success it finishes with
     * RESULT_OK, or opens GameActivity when the response carries a resultId. A connection error
     * offers Try again, which sends the same request, or Mark as complete, which sets the last
     * flag to true. Both answers route back here, so the popup can appear again.
     */
    internal fun onMedicationTaken(response: ApiResponse<TaskModel>) {
        hideLoading()
        if (response.isSuccess) {
            AnalyticsHelper.trackEvent(AnalyticsEvents.VERIFY_MEDICATION)
            if (response.data?.resultId == null)
            {
                activity?.setResult(Activity.RESULT_OK)
                activity?.finish()
            }
            else{ //START THE TASK ACTIVITY
                val gameIntent = Intent(getActivity(), GameActivity::class.java)
                    .putExtra("argResultId", response?.data!!.resultId)
                // The host activity stays open until REQUEST_PLAY_GAME returns in
                // onActivityResult, which then forwards the game's data.
                startActivityForResult(gameIntent, REQUEST_PLAY_GAME)
            }
        }
        else if (response.responseStatus == ResponseStatus.CONNECTION_ERROR)
        {
            showRetryPopup(object : ConfirmationListener {
                override fun onPositiveClick() {
                    showLoading()
                    taskViewModel.completeTask(taskModel?.taskId, taskModel?.taskActions?.map{m -> m.taskActionId!!},
                        photoId = null, null,  true, reportType = ReportType.FULL, false, false)
                     .observe(viewLifecycleOwner, Observer
                        {
                                res -> onMedicationTaken(res)
                        })
                }

                override fun onNegativeClick() {
                    showLoading()
                    taskViewModel.completeTask(taskModel?.taskId, taskModel?.taskActions?.map{m -> m.taskActionId!!},
                        photoId = null, null, true, reportType = ReportType.FULL, false, true)
                    .observe(viewLifecycleOwner, Observer
                        {
                                res -> onMedicationTaken(res)
                        }
                    )
                }
            })
        }
        else {
            processDefaultResponse(response)
        }
    }


    /**
     * The positive button reads try again and the negative mark as complete; the listener decides
     * what each does. commitAllowingStateLoss does not throw after the state is saved.
     */
    fun showRetryPopup(confirmationListener: ConfirmationListener) {
        val confirmationDialogFragment = ConfirmationDialogFragment.newInfoInstance(null,
            getString(R.string.task_network_problem),
            getString(R.string.try_again),
            getString(R.string.mark_as_complete))
        confirmationDialogFragment.setConfirmationListener(confirmationListener)
        childFragmentManager.beginTransaction().add(confirmationDialogFragment, null).commitAllowingStateLoss()
    }

    /**
     * Only OFF turns into ON; ON and AUTO both turn into OFF, and the icon follows. Before
     * imageCapture exists, the mode read is null, so the else branch runs and only the icon
     * changes.
     */
    private fun toggleFlash()
    {
        if (imageCapture?.flashMode == ImageCapture.FLASH_MODE_OFF) { // OFF, TURN ON
            imageCapture?.flashMode = ImageCapture.FLASH_MODE_ON
            flashBtn.setImageResource(R.drawable.camera_flash_on)
        }
        else // ON OR AUTO, TURN OFF
        {
            imageCapture?.flashMode = ImageCapture.FLASH_MODE_OFF
            flashBtn.setImageResource(R.drawable.camera_flash_off)
        }
    }

    /**
     * Asks for confirmation, then completes the task without a photo using ReportType.QUICK
     * instead of FULL. The result takes the same onMedicationTaken path. Free users see a
     * different description, and cancel does nothing.
     */
    private fun onSkipVerification() {
        // CHECK FREE USER
        val isFree : Boolean = userViewModel.getUserWithBehavior()?.value?.data?.isFreeUser == true
        // SHOW CONFIRMATION DIALOG
        val title = getString(R.string.skip_verification_question)
        var subtitle =
            if (isFree) getString(R.string.skip_verification_free_user_description) else getString(R.string.skip_verification_description)
        val confirmationDialogFragment =
            ConfirmationDialogFragment.newInstance(title, subtitle, getString(R.string.yes), getString(R.string.cancel), R.drawable.perx_icon,
                DialogStyle.WARNING)
        confirmationDialogFragment.setConfirmationListener(object : ConfirmationListener {
            override fun onPositiveClick() {
                showLoading()
                taskViewModel.completeTask(taskModel?.taskId, taskModel?.taskActions?.map{m -> m.taskActionId!!},
                    photoId = null, null,  true, reportType = ReportType.QUICK, false, false)
                    .observe(viewLifecycleOwner, Observer { res ->
                        onMedicationTaken(res)
                    })
            }

            override fun onNegativeClick() {}
        })
        childFragmentManager.beginTransaction().add(confirmationDialogFragment, null)
            .commitAllowingStateLoss()
    }

    /**
     * Returning to the take-photo stage, for example after the app was in the background,
     * re-enables nextBtn. A resume caused by a permission prompt or the picker fallback only
     * clears isRequestingPermission.
     */
    override fun onResume() {
        super.onResume()


        if (currentStep == VerificationStep.TAKE_PHOTO && !isRequestingPermission)
        {
            Timber.d("The current step on  resume is to take pic")
            nextBtn.isEnabled = true
        } else if (isRequestingPermission)
        {
            Timber.d("Permission popup dismissed")
            isRequestingPermission = false
        }
    }

    /**
     * A grant reruns startCamera(true), which now passes the permission check and waits for the
     * camera animation. A denial shows a warning and jumps to the take-medication stage, the same
     * as the in-app no-thanks. An empty grantResults counts as a denial. Both outcomes are
     * recorded in analytics and as a user property.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            REQUEST_CAMERA_PERMISSION -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // RE CALL CURRENT STEP
                    startCamera(true)
                    val dataProps: MutableMap<AnalyticsProperty, Any> = HashMap()
                    dataProps[AnalyticsProperty.PERMISSIONS_NAME] = AnalyticsProperty.PERMISSIONS_CAMERA
                    dataProps[AnalyticsProperty.PERMISSIONS_ACCEPTED] = true
                    AnalyticsHelper.trackEvent(AnalyticsEvents.PERMISSIONS_CHOICE, dataProps)
                    AnalyticsHelper.setUserProperty(AnalyticsProperty.PERMISSIONS_CAMERA, true.toString())
                } else {
                    val dialog = ConfirmationDialogFragment.newWarningInstance(getString(R.string.turn_on_camera),
                        getString(R.string.camera_permission_cancelled),
                        getString(R.string.ok), null)
                    dialog.show(childFragmentManager, null)
                    currentStep = VerificationStep.CHECK_PHOTO
                    nextStep()
                    val dataProps: MutableMap<AnalyticsProperty, Any> = HashMap()
                    dataProps[AnalyticsProperty.PERMISSIONS_NAME] = AnalyticsProperty.PERMISSIONS_CAMERA
                    dataProps[AnalyticsProperty.PERMISSIONS_ACCEPTED] = false
                    AnalyticsHelper.trackEvent(AnalyticsEvents.PERMISSIONS_CHOICE, dataProps)
                    AnalyticsHelper.setUserProperty(AnalyticsProperty.PERMISSIONS_CAMERA, false.toString())
                }
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * A picked image puts the screen in the same confirmation state as cameraImageSavedCallback,
     * with currentStep at CHECK_PHOTO. The difference is that previousBtn is hidden, so no retake
     * is offered.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // IMAGE PICKER DEFAULT REQUEST CODE
            2404 -> {
                if (resultCode == Activity.RESULT_OK) {
                    currentStep = VerificationStep.CHECK_PHOTO
                    HeapInstrumentation.suppress_android_widget_TextView_setText(messageTv, getString(R.string.take_photo_confirmation))
                    HeapInstrumentation.suppress_android_widget_TextView_setText(instructionTv, getString(R.string.take_photo_confirmation_message))
                    HeapInstrumentation.suppress_android_widget_TextView_setText(nextBtn, getString(R.string.yes_submit))
                    nextBtn.isEnabled = true
                    previousBtn.toGoneVisibility()
                    photoTakenIv.toVisibleVisibility()
                    photoTakenIv.setImageURI(data?.data)
                    // the picker's file is the photo that submitPhoto uploads
                    photoFile = ImagePicker.getFile(data)
                } else {
                    // A cancelled or failed pick shows the picker's error text and leaves
                    // currentStep as it was.
                    showMessage(getString(R.string.sorry), ImagePicker.getError(data))
                }
            }

            // GAME ACTIVITY RESULT
            REQUEST_PLAY_GAME -> {
                //FINISH WITH RESULT OK
                activity?.setResult(Activity.RESULT_OK, data)
                activity?.finish()
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }


    /**
     * Injects viewModelFactory at attach time, ahead of onCreateView, which builds the view models
     * from it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity().application as TalveNoApplication)
            .appComponent
            .inject(this)
    }


    /**
     * Obtains the process camera provider asynchronously. On the main thread it binds a preview
     * and a latency-first ImageCapture, both targeting 1080x1440, to the back camera for this
     * fragment's lifecycle. A successful bind enables nextBtn; any binding exception goes to
     * showCameraException.
     */
    private fun initializeCamera() {
        AnalyticsHelper.trackEvent(AnalyticsEvents.PHOTO_STEP, mapOf(AnalyticsProperty.TUTORIAL_STEP_NAME to "OpeningCamera"))
        val cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext())

        // Add a listener to the cameraProviderFuture. The first argument is a Runnable
        // containing the code we will run. The second argument is an Executor, or code
        // that will understand how to run Runnable. Here, we use the same thread as the main thread.
        val executor = ContextCompat.getMainExecutor(requireContext())

        cameraProviderFuture.addListener({
            // ensures we only have a valid value by using get()
            val cameraProvider = cameraProviderFuture.get()

            // Preview use case shown in the preview view
            val preview = Preview.Builder().setTargetResolution(Size(1080, 1440)).build()
                .apply {
                    setSurfaceProvider(cameraPreview.surfaceProvider)
                }

            imageCapture = ImageCapture.Builder()
                .setTargetResolution(Size(1080, 1440))
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                .build()

            // Unbind all prior use cases before binding the new ones.
            try {
                cameraProvider.unbindAll()
                // Try binding to our provider the camera and anything
                // in the LifeCircleOwner's scope
                cameraProvider.bindToLifecycle(this,
                    CameraSelector.DEFAULT_BACK_CAMERA,
                    preview,
                    imageCapture)
                Timber.w("The camera is  opened")
                nextBtn.isEnabled = true
                AnalyticsHelper.trackEvent(AnalyticsEvents.PHOTO_STEP, mapOf(AnalyticsProperty.TUTORIAL_STEP_NAME to "CameraOpened"))
            } catch (exc: Exception) {
                Timber.e(exc, "Use cae binding failed")
                showCameraException(exc)
            }
        }, executor)
    }

    /**
     * Reports the error to analytics and offers the image picker as a fallback, in camera-only
     * mode with output at most 1280x1280. isRequestingPermission is set so the onResume after the
     * picker does not re-enable nextBtn. Without a context, nothing is shown.
     */
    private fun showCameraException(exception: Exception)
    {
        // SHOW POPUP TO TAKE THE PHOTO WITH THE IMAGE PICKER
        Timber.w("The camera had an error")
        isRequestingPermission = true
        AnalyticsHelper.trackEvent(AnalyticsEvents.CAMERA_ERROR, mapOf(AnalyticsProperty.ERROR_TITLE to (exception.cause?.toString() ?:""), AnalyticsProperty.ERROR_MESSAGE to (exception.message ?:"")))

        val galeryBtnMessage =
            getString(R.string.start_camera)
        val confirmationDialog = ConfirmationDialogFragment.newDangerInstance(getString(R.string.sorry),
            getString(R.string.camera_error_message), galeryBtnMessage, null)

        if (getContext() == null)
            return

        confirmationDialog.setConfirmationListener(object : ConfirmationListener {
            override fun onPositiveClick() {
                ImagePicker.with(this@MedVerificationFragment)
                    .cameraOnly()
                    .maxResultSize(1280, 1280) //Final image resolution will be at most 1280 x 1280
                    .start()
            }

            override fun onNegativeClick() {}
        })
        showDialog(confirmationDialog)
    }
}
