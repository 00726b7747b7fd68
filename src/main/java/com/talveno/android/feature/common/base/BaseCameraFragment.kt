/*
 * Drives a photo step in four stages. initializeCamera asks for the camera permission and binds a
 * preview and an ImageCapture to the back camera. The capture button saves a JPEG into the cache
 * folder, and a saved photo swaps the capture button for the captured image and the post-picture
 * options. Retry or submit then hand control back to the subclass. Every view comes from a
 * nullable getter, so a missing view is skipped. imageCapture, photoFile and flashOn are shared by
 * binding, the button listeners and the capture callbacks, and initializeCamera must run once the
 * fragment has a view because binding uses its view lifecycle.
 */
package com.talveno.android.feature.common.base

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Size
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import com.talveno.android.R
import com.talveno.android.feature.customviews.ConfirmationDialogFragment
import com.talveno.android.feature.customviews.ConfirmationListener
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.utils.loadImageFromFile
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toStringFormat
import com.talveno.android.utils.toVisibleVisibility
import java.io.File
import java.util.Date
import timber.log.Timber

/**
 * Fragment that takes photos with the back camera. Subclasses hand over their views; this class
 * binds the preview, takes the picture into the cache folder and wires capture, flash, retry and
 * submit buttons.
 */
abstract class BaseCameraFragment : BaseFragment() {

    /**
     * Null until the provider future completes and replaced on each bind; the flash button and
     * takePhoto act on whichever instance is current.
     */
    private var imageCapture: ImageCapture? = null
    /**
     * Set as soon as a capture starts, not when the file is saved.
     */
    private var photoFile: File? = null
    /**
     * Kept across rebinding: each new ImageCapture is built with the flash mode this holds.
     */
    private var flashOn = false

    abstract fun getPostPictureOptions(): ViewGroup?

    abstract fun getCaptureBtn(): Button?

    abstract fun getFlashBtn(): ImageView?

    abstract fun getCameraPreview(): PreviewView?

    abstract fun getImageCapturedIv(): ImageView?

    abstract fun getRetryBtn(): Button?

    abstract fun getSubmitBtn(): Button?

    /** The user confirmed the photo in [getPhotoFile]. */
    abstract fun submitPhoto()

    /** A photo was saved to [photoUri]. */
    abstract fun onPhotoTaken(photoUri: Uri)

    /** The user dropped the last photo to take another one. */
    abstract fun onRetryPhoto()

    /**
     * The file of the last photo taken, or null before the first one.
     */
    fun getPhotoFile(): File? = photoFile

    /**
     * Asks for the camera permission if needed, then binds preview and capture to this fragment's
     * view lifecycle. A grant re-enters this method through onRequestPermissionsResult.
     */
    fun initializeCamera() {
        // Without a context nothing is set up, not even the buttons.
        val context = context ?: return
        AnalyticsHelper.trackEvent(AnalyticsEvents.PHOTO_STEP, mapOf(AnalyticsProperty.TUTORIAL_STEP_NAME to "OpeningCamera"))
        // Listeners are wired before the permission check, so they exist while the prompt is open;
        // calling this again replaces them rather than adding more.
        setupButtons()
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives in onRequestPermissionsResult under RC_CAMERA_ACCESS_PERMISSION,
            // which calls this method again on a grant.
            requestPermissions(arrayOf(Manifest.permission.CAMERA), RC_CAMERA_ACCESS_PERMISSION)
            return
        }
        // Capture stays disabled until the camera is bound, so no picture is asked for before
        // imageCapture exists.
        getCaptureBtn()?.isEnabled = false
        val cameraProviderFuture = ProcessCameraProvider.getInstance(context)
        // The listener runs on the main executor, so the views can be touched from inside it.
        cameraProviderFuture.addListener(Runnable {
            // The view may be gone by the time the provider is ready.
            if (view == null) return@Runnable
            // The listener only runs once the future is done, so get returns without waiting.
            val cameraProvider = cameraProviderFuture.get()
            // CameraX treats the target size as a hint and picks the closest resolution the camera
            // supports; preview and capture ask for the same size.
            val preview = Preview.Builder()
                .setTargetResolution(Size(1080, 1440))
                .build()
            getCameraPreview()?.let { preview.setSurfaceProvider(it.surfaceProvider) }

            imageCapture = ImageCapture.Builder()
                .setTargetResolution(Size(1080, 1440))
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                .setFlashMode(if (flashOn) ImageCapture.FLASH_MODE_ON else ImageCapture.FLASH_MODE_OFF)
                .build()

            try {
                // This method runs again on every start, so earlier use cases are unbound first.
                cameraProvider.unbindAll()
                // Tied to the view lifecycle, so the camera is released when the view is destroyed
                // and a new view needs a new call.
                cameraProvider.bindToLifecycle(
                    viewLifecycleOwner, CameraSelector.DEFAULT_BACK_CAMERA, preview, imageCapture)
                // Only a successful bind enables capture; on failure it stays disabled and the
                // error dialog shows.
                getCaptureBtn()?.isEnabled = true
                AnalyticsHelper.trackEvent(AnalyticsEvents.PHOTO_STEP, mapOf(AnalyticsProperty.TUTORIAL_STEP_NAME to "CameraOpened"))
            } catch (exc: Exception) {
                Timber.e(exc, "Use case binding failed")
                showCameraException(exc)
            }
        }, ContextCompat.getMainExecutor(context))
    }

    private fun setupButtons() {
        getCaptureBtn()?.setOnClickListener { takePhoto() }
        getFlashBtn()?.setOnClickListener {
            // Works before binding too: imageCapture is null then, and the next bind reads
            // flashOn.
            flashOn = !flashOn
            imageCapture?.flashMode = if (flashOn) ImageCapture.FLASH_MODE_ON else ImageCapture.FLASH_MODE_OFF
            getFlashBtn()?.isSelected = flashOn
        }
        // Undoes the after-capture layout and brings back an enabled capture button; photoFile
        // keeps the dropped photo until the next capture.
        getRetryBtn()?.setOnClickListener {
            getImageCapturedIv()?.toGoneVisibility()
            getPostPictureOptions()?.toGoneVisibility()
            getCaptureBtn()?.toVisibleVisibility()
            getCaptureBtn()?.isEnabled = true
            onRetryPhoto()
        }
        getSubmitBtn()?.setOnClickListener { submitPhoto() }
    }

    private fun takePhoto() {
        val context = context ?: return
        AnalyticsHelper.trackEvent(AnalyticsEvents.PHOTO_STEP, mapOf(AnalyticsProperty.TUTORIAL_STEP_NAME to "TakePicture"))
        // Milliseconds in the name keep quick successive photos apart.
        val file = File(context.cacheDir, Date().toStringFormat("yyyyMMdd_HHmmss_SSS") + ".jpg")
        photoFile = file
        val outputOptions = ImageCapture.OutputFileOptions.Builder(file).build()
        // Capture stays disabled until the photo is saved or retried.
        getCaptureBtn()?.isEnabled = false
        imageCapture?.takePicture(outputOptions, ContextCompat.getMainExecutor(context),
            object : ImageCapture.OnImageSavedCallback {
                override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                    AnalyticsHelper.trackEvent(AnalyticsEvents.PHOTO_STEP, mapOf(AnalyticsProperty.TUTORIAL_STEP_NAME to "PictureTaken"))
                    // The analytics event is sent even when the view is gone; the UI changes and
                    // onPhotoTaken are skipped then.
                    if (view == null) return
                    getImageCapturedIv()?.loadImageFromFile(file)
                    getCaptureBtn()?.toGoneVisibility()
                    getImageCapturedIv()?.toVisibleVisibility()
                    getPostPictureOptions()?.toVisibleVisibility()
                    // savedUri can be null, so a file Uri of the target file is passed instead.
                    onPhotoTaken(outputFileResults.savedUri ?: Uri.fromFile(file))
                }

                override fun onError(exception: ImageCaptureException) {
                    Timber.e(exception)
                    if (view == null) return
                    // Re-enables capture so the user can take another photo.
                    getCaptureBtn()?.isEnabled = true
                    showCameraException(exception)
                }
            })
    }

    /**
     * ERROR_TITLE carries the cause, or an empty string when the exception has none; the dialog
     * has no negative button.
     */
    private fun showCameraException(exc: Exception) {
        AnalyticsHelper.trackEvent(AnalyticsEvents.CAMERA_ERROR, mapOf(
            AnalyticsProperty.ERROR_TITLE to (exc.cause?.toString() ?: ""),
            AnalyticsProperty.ERROR_MESSAGE to (exc.message ?: "")))
        showDialog(ConfirmationDialogFragment.newDangerInstance(getString(R.string.sorry),
            getString(R.string.camera_error_message), negativeText = null))
    }

    /**
     * Only the first result is read because exactly one permission is requested; an empty result,
     * as from an interrupted request, does nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == RC_CAMERA_ACCESS_PERMISSION && grantResults.isNotEmpty()) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initializeCamera()
            } else {
                val dialog = ConfirmationDialogFragment.newWarningInstance(
                    title = getString(R.string.turn_on_camera),
                    message = getString(R.string.camera_permission_denied_document_submission),
                    positiveText = getString(R.string.ok),
                    negativeText = getString(R.string.not_now)
                )
                dialog.setConfirmationListener(object : ConfirmationListener {
                    override fun onPositiveClick() {
                        // Goes back through initializeCamera, which asks for the permission again.
                        initializeCamera()
                    }

                    override fun onNegativeClick() {
                        // Declining closes the whole host activity.
                        activity?.finish()
                    }
                })
                showDialog(dialog)
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    companion object {
        /**
         * Passed to requestPermissions and matched in onRequestPermissionsResult.
         */
        const val RC_CAMERA_ACCESS_PERMISSION = 1235
    }
}
