/*
 * Runs a camera screen where the user photographs a prescription and then completes a script task,
 * with or without an uploaded photo. The task card arrives as JSON in the launch intent. The
 * camera is bound only after the camera permission is granted, and a capture writes a timestamped
 * JPEG into the cache directory. On submit the photo is uploaded first when one exists and the
 * user is allowed to take photos; its id then goes into completeTask. A completed task either
 * finishes the screen with RESULT_OK or, when the server returns a resultId, opens GameActivity
 * and finishes once that returns.
 */
package com.talveno.android.feature.today.tasks.script

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Size
import android.view.MenuItem

import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProviders

import com.google.gson.Gson
import com.talveno.android.R
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.PhotoModel
import com.talveno.android.data.models.ReportType
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.data.models.TaskModel
import com.talveno.android.data.models.TodayScriptCardModel
import com.talveno.android.data.models.UserBehaviorType
import com.talveno.android.feature.common.UserViewModel
import com.talveno.android.feature.common.base.BaseActivity
import com.talveno.android.feature.customviews.ConfirmationDialogFragment
import com.talveno.android.feature.customviews.ConfirmationListener
import com.talveno.android.feature.game.GameActivity
import com.talveno.android.feature.today.tasks.TaskViewModel
import com.talveno.android.feature.today.tasks.medication.PhotoViewModel
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.utils.toStringFormat
import com.talveno.android.utils.loadImageFromFile
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toVisibleVisibility

import kotlinx.android.synthetic.main.activity_prescription_verification.*

import java.io.File
import java.util.Date

import timber.log.Timber

private const val REQUEST_CAMERA_PERMISSION = 1234

private const val REQUEST_PLAY_GAME = 859

/**
 * Holds the same string as ARG_DOCUMENT_MODEL in the companion, which is the key onCreate actually
 * reads, so callers using either constant supply the same extra.
 */
const val ARG_SCRIPT = "argScript"

class PrescriptionVerificationActivity : BaseActivity() {

    /**
     * Parsed in onCreate and read by every completeTask call for the task id and its action ids.
     */
    lateinit var scriptCardModel : TodayScriptCardModel
    lateinit var taskViewModel: TaskViewModel
    lateinit var photoViewModel: PhotoViewModel
    lateinit var userViewModel: UserViewModel


    /**
     * Stays null until the camera use cases bind successfully, so flash toggling and capture do
     * nothing before then.
     */
    private var imageCapture: ImageCapture? = null
    /**
     * Set by takePhoto before each capture and read later by the save callback and by
     * submitPicture, so it always points at the most recent capture attempt.
     */
    var photoFile: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val stringModel = intent.getStringExtra(ARG_DOCUMENT_MODEL)
        // Gson fills the model reflectively from the intent extra, so a missing or malformed extra
        // surfaces here rather than at the later uses of scriptCardModel.
        scriptCardModel = Gson().fromJson(stringModel, TodayScriptCardModel::class.java)
    }

    override fun initializeViewModels() {
        taskViewModel = ViewModelProviders.of(this, viewModelFactory).get(TaskViewModel::class.java)
        photoViewModel = ViewModelProviders.of(this, viewModelFactory).get(PhotoViewModel::class.java)
        userViewModel = ViewModelProviders.of(this, viewModelFactory).get(UserViewModel::class.java)
    }

    override fun setContentView() {
        setContentView(R.layout.activity_prescription_verification)
    }

    override fun setupViews() {
        toolbar?.title = getString(R.string.verification)

        captureBtn.setOnClickListener { takePhoto() }
        // Returns the screen to its pre-capture state. The old photoFile is kept and is simply
        // replaced on the next capture.
        retryBtn.setOnClickListener {
            captureBtn.toVisibleVisibility()
            captureBtn.isEnabled = true
            postPictureOptions.toGoneVisibility()
            capturedPictureIv.toGoneVisibility()
            messageTv.text = getString(R.string.prescription_message)
            instructionTv.text = getString(R.string.prescription_instruction)
        }
        subtmitBtn.setOnClickListener {
            submitPicture()
        }
        messageTv.text = getString(R.string.prescription_message)
        instructionTv.text = getString(R.string.prescription_instruction)
        flashBtn.setOnClickListener { toggleFlash() }

        // The result is discarded here. submitPicture later reads the current value of this same
        // call, so the user data has to be loaded by then, or canTakePhotos falls back to false.
        userViewModel.getUserWithBehavior(false)
        initializeCamera()
    }

    private fun submitPicture() {
        showLoading()
        // Resolves to false whenever the user, its data or the behaviour is missing, which sends
        // the submission down the no-photo branch.
        val canTakePhotos = userViewModel.getUserWithBehavior(false)?.value?.data?.hasBehavior(UserBehaviorType.canTakePhotos)
                ?: false
        // The upload path needs all three: a shown picture, the permission behaviour and a file.
        // For example, a user without canTakePhotos who has captured a picture still completes the
        // task with a null photo id.
        if(capturedPictureIv.drawable != null && canTakePhotos && photoFile != null){
            val data = photoViewModel.uploadPhoto(photoFile!!, true)
            data.observe(this){ response -> onPhotoSubmitted(response!!) }
        } else{
            // The !! on each taskActionId makes a null action id throw before any request is made.
            // Both branches keep the loading indicator up until onTaskCompleted hides it.
            val data = taskViewModel.completeTask(scriptCardModel.taskModel.taskId, scriptCardModel.taskModel.taskActions.map { it.taskActionId!! }, null, null, true, ReportType.FULL, false, false)
            data.observe(this) { response -> onTaskCompleted(response!!) }
        }
    }

    private fun toggleFlash(){
        // When imageCapture is null its flashMode reads as null, which is not FLASH_MODE_OFF, so
        // the else branch runs and only the icon changes to the off state.
        if(imageCapture?.flashMode == ImageCapture.FLASH_MODE_OFF){
            imageCapture?.flashMode = ImageCapture.FLASH_MODE_ON
            flashBtn.setImageResource(R.drawable.camera_flash_on)
        } else{
            imageCapture?.flashMode = ImageCapture.FLASH_MODE_OFF
            flashBtn.setImageResource(R.drawable.camera_flash_off)
        }
    }

    internal fun onTaskCompleted(response: ApiResponse<TaskModel>){
        hideLoading()
        if(response.isSuccess){
            // A null resultId means there is nothing further to show, so the screen finishes. Any
            // non-null id is handed to GameActivity, and onActivityResult finishes after it
            // returns.
            when (response.data?.resultId) {
                null -> {
                    setResult(RESULT_OK)
                    finish()
                }
                else -> {
                    val intent = Intent(this, GameActivity::class.java)
                    intent.putExtra("argResultId", response.data!!.resultId)
                    startActivityForResult(intent, RC_GAME)
                }
            }
        } else {
            if(response.responseStatus == ResponseStatus.CONNECTION_ERROR) {

                // Both choices resend the same completeTask call and differ only in the last
                // argument, which the negative, mark-as-complete button sets to true. Each retry
                // observes a fresh LiveData and routes its result back into this method.
                this.showRetryPopup(object : ConfirmationListener {
                    override fun onPositiveClick() {
                        showLoading()
                        val data = taskViewModel.completeTask(scriptCardModel.taskModel.taskId, scriptCardModel.taskModel.taskActions.map { it.taskActionId!! }, null, null, true, ReportType.FULL, false, false)
                        data.observe(this@PrescriptionVerificationActivity) { response -> onTaskCompleted(response!!) }
                    }

                    override fun onNegativeClick() {
                        showLoading()
                        val data = taskViewModel.completeTask(scriptCardModel.taskModel.taskId, scriptCardModel.taskModel.taskActions.map { it.taskActionId!! }, null, null, true, ReportType.FULL, false, true)
                        data.observe(this@PrescriptionVerificationActivity) { response -> onTaskCompleted(response!!) }
                    }

                })
            } else if (response.responseStatus == ResponseStatus.CREDENTIALS_ERROR) {
                showLogInAgainErrorMessage()
            } else {
                Timber.d("SOMETHING HAPPENED ON TAKING THE MEDICATION: ${response.message}")
                showMessage(getString(R.string.error), response.message)
            }
        }
    }

    private fun showRetryPopup(confirmationListener: ConfirmationListener) {
        val newInfoInstance = ConfirmationDialogFragment.newInfoInstance(
            title = null
            , message = getString(R.string.task_network_problem)
            , positiveText = getString(R.string.try_again)
            , negativeText = getString(R.string.mark_as_complete)
        )
        newInfoInstance.setConfirmationListener(confirmationListener)
        // commitAllowingStateLoss lets the popup be added even after the activity state was saved,
        // with the risk that the dialog is lost on restore rather than crashing.
        supportFragmentManager.beginTransaction().add(newInfoInstance, null).commitAllowingStateLoss()
    }

    private fun onPhotoSubmitted(response : ApiResponse<PhotoModel>){
        // On success the loading indicator stays visible through the follow-up completeTask, and
        // onTaskCompleted hides it. The photoId!! throws if a successful response carries no id.
        if (response.responseStatus == ResponseStatus.SUCCESS) {
            val data = taskViewModel.completeTask(scriptCardModel.taskModel.taskId, scriptCardModel.taskModel.taskActions.map { it.taskActionId!! }, response.data?.photoId!!, null, true, ReportType.FULL, false, false)
            data.observe(this) { response -> onTaskCompleted(response!!) }
        } else {

            hideLoading()
            Timber.d("SOMETHING HAPPENED ON UPLOADING THE PHOTO: ${response.message}")

            this@PrescriptionVerificationActivity.showDialog(ConfirmationDialogFragment.newWarningInstance(
                    title = getString(R.string.error),
                    message = response.message,
                    positiveText = getString(R.string.ok),
                    negativeText = null))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when(requestCode){
            // The game's result intent is passed on unchanged to this screen's caller.
            RC_GAME -> {
                setResult(RESULT_OK, data)
                finish()
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun initializeCamera(){
        AnalyticsHelper.trackEvent(AnalyticsEvents.PHOTO_STEP, mapOf(AnalyticsProperty.TUTORIAL_STEP_NAME to "OpeningCamera"))
        captureBtn.toVisibleVisibility()

        // Below API 23 permissions are granted at install, so the SDK check sends older devices
        // straight to camera setup even if checkSelfPermission reports otherwise.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            requestPermissions(arrayOf(Manifest.permission.CAMERA), RC_CAMERA_CAMERA_ACCESS_PERMISSION)
        } else{
            val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
            // The listener runs on the main executor, so touching views and binding to this
            // activity's lifecycle inside it happens on the UI thread.
            cameraProviderFuture.addListener(Runnable {
                // Used to bind the lifecycle of cameras to the lifecycle owner
                val cameraProvider = cameraProviderFuture.get()
                // Preview
                val preview = Preview.Builder()
                    .setTargetResolution(Size(1080, 1440))
                    .build()
                // Both use cases target 1080x1440, a 3:4 portrait frame, so the preview and the
                // saved photo share the same aspect.
                preview.setSurfaceProvider(cameraPreview.getSurfaceProvider())

                imageCapture = ImageCapture.Builder()
                    .setTargetResolution(Size(1080, 1440))
                    .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                    .build()

                try {
                    // unbindAll comes before binding because initializeCamera can run again, for
                    // example after a permission retry, and binding the same use cases twice would
                    // fail.
                    cameraProvider.unbindAll()

                    // Bind use cases to camera
                    cameraProvider.bindToLifecycle(
                        this as LifecycleOwner, CameraSelector.DEFAULT_BACK_CAMERA, preview, imageCapture)

                    Timber.w("The camera is  opened")
                    // The capture button becomes usable only here, after a successful bind, so a
                    // capture cannot be started without a bound ImageCapture.
                    captureBtn.isEnabled = true
                    AnalyticsHelper.trackEvent(AnalyticsEvents.PHOTO_STEP, mapOf(AnalyticsProperty.TUTORIAL_STEP_NAME to "CameraOpened"))
                } catch(exc: Exception) {
                    Timber.e(exc, "Use cae binding failed")
                    showCameraException(exc)
                }
            }, ContextCompat.getMainExecutor(this))
        }
    }

    private fun showCameraException(exc: Exception){
        Timber.w("The camera had an error")
        // Null cause or message values are sent as empty strings so the analytics map never holds
        // nulls.
        AnalyticsHelper.trackEvent(AnalyticsEvents.CAMERA_ERROR, mapOf(AnalyticsProperty.ERROR_TITLE to (exc.cause?.toString() ?: ""), AnalyticsProperty.ERROR_MESSAGE to (exc.message ?:"")))
        showDialog(ConfirmationDialogFragment.newDangerInstance(getString(R.string.sorry), getString(R.string.camera_error_message), negativeText = null))
    }

    /**
     * The callback runs on the main executor passed in takePhoto, which is why it can update views
     * directly.
     */
    private val cameraImageSavedCallback = object : ImageCapture.OnImageSavedCallback {
        override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
            Timber.w("Image saved!: ${outputFileResults.savedUri}")
            AnalyticsHelper.trackEvent(AnalyticsEvents.PHOTO_STEP, mapOf(AnalyticsProperty.TUTORIAL_STEP_NAME to  "PictureTaken"))
            // This loads from photoFile, not from savedUri, so it depends on photoFile still
            // naming the file this capture wrote.
            photoFile?.let { it ->
                capturedPictureIv.loadImageFromFile(it)
            }
            captureBtn.toGoneVisibility()
            capturedPictureIv.toVisibleVisibility()
            postPictureOptions.toVisibleVisibility()
        }

        override fun onError(exception: ImageCaptureException) {
            Timber.w("Error saving image")
            Timber.e(exception)
            // Re-enabling capture and restoring the texts undoes what takePhoto changed, so the
            // user can try again.
            captureBtn.isEnabled = true
            messageTv.text = getString(R.string.prescription_message)
            instructionTv.text = getString(R.string.prescription_instruction)
            showCameraException(exception)
        }
    }

    private fun takePhoto(){
        AnalyticsHelper.trackEvent(AnalyticsEvents.PHOTO_STEP, mapOf(AnalyticsProperty.TUTORIAL_STEP_NAME to  "TakePicture"))
        // The name has one-second resolution. For example, two captures at 20240101_120000 map to
        // the same cache file, and the second overwrites the first.
        photoFile = File(
            cacheDir,
            Date().toStringFormat("yyyyMMdd_HHmmss") + ".jpg"
        )

        photoFile?.let{
             val outputOptions = ImageCapture.OutputFileOptions.Builder(it).build()
             imageCapture?.takePicture(outputOptions, ContextCompat.getMainExecutor(this),  cameraImageSavedCallback)
            // Disabling the button blocks a second capture while one is pending, until the save
            // callback or the retry button enables it again.
            captureBtn.isEnabled = false

            messageTv.text = getString(R.string.take_photo_confirmation)
            instructionTv.text = getString(R.string.take_photo_confirmation_message)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if(requestCode == RC_CAMERA_CAMERA_ACCESS_PERMISSION){
            // An empty grantResults means the request was interrupted, so nothing happens and the
            // camera stays unbound.
            if(grantResults.isNotEmpty()){
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    initializeCamera()
                } else{
                    val fragment = ConfirmationDialogFragment.newWarningInstance(
                        title = getString(R.string.turn_on_camera),
                        message = getString(R.string.camera_permission_denied_document_submission),
                        positiveText = getString(R.string.ok),
                        negativeText = getString(R.string.not_now)
                    )

                    fragment.setConfirmationListener(object : ConfirmationListener{
                        override fun onPositiveClick() {
                            // Calling initializeCamera again repeats the permission request,
                            // because the permission is still missing at this point.
                            initializeCamera()
                        }

                        override fun onNegativeClick() {
                            finish()
                        }

                    })
                    showDialog(fragment)
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    companion object {
        const val ARG_DOCUMENT_MODEL = "argScript"
        /**
         * This shares the value 1234 with the top-level REQUEST_CAMERA_PERMISSION, and RC_GAME
         * shares 859 with REQUEST_PLAY_GAME.
         */
        const val RC_CAMERA_CAMERA_ACCESS_PERMISSION = 1234
        const val RC_GAME = 859
    }
}
