/*
 * Camera screen for photographing a document. BaseCameraFragment drives capture, retry and submit
 * through the views returned by the getters overridden here, and it calls back into onPhotoTaken,
 * onRetryPhoto and submitPhoto. Each photo's Uri is kept in photoUris, and an animation shrinks
 * the preview into the counter. Capture is disabled once five photos are held. The view model is
 * scoped to the activity, so any fragment of that activity that asks for it gets the same
 * instance. It is built in onCreate from the factory, which onAttach injects.
 */
package com.talveno.android.feature.health.hub.documentsubmission

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnticipateInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.TextSwitcher
import android.widget.TextView
import androidx.camera.view.PreviewView
import androidx.lifecycle.ViewModelProviders
import com.github.florent37.expectanim.ExpectAnim
import com.github.florent37.expectanim.core.Expectations
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.feature.common.base.BaseCameraFragment
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.Constants
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toVisibleVisibility
import javax.inject.Inject
import timber.log.Timber

class DocumentSubmissionImageFragment : BaseCameraFragment() {

    lateinit var documentSubmissionViewModel: DocumentSubmissionViewModel
    private var captureBtn: Button? = null
    private var flashBtn: ImageView? = null
    private var cameraPreview: PreviewView? = null
    private var capturedPictureIv: ImageView? = null
    private var postPictureOptions: ViewGroup? = null
    private var instructionDetailTv: TextView? = null
    private var retryBtn: Button? = null
    private var confirmBtn: Button? = null
    private var doneBtn: Button? = null
    private var photoCountSwitcherTv: TextSwitcher? = null
    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    /**
     * Uris of the photos taken in the current view. Its size drives both the counter text and the
     * five-photo limit.
     */
    private var photoUris: ArrayList<Uri> = arrayListOf()

    companion object {
        @JvmStatic
        fun newInstance(): DocumentSubmissionImageFragment {
            return DocumentSubmissionImageFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onAttach runs before onCreate, so viewModelFactory is already injected here. Using
        // requireActivity as the scope makes the instance outlive this fragment.
        documentSubmissionViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory).get(
                DocumentSubmissionViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_document_submission_image, container, false)
        cameraPreview = view.findViewById(R.id.cameraPreview)
        flashBtn = view.findViewById(R.id.flashBtn)
        capturedPictureIv = view.findViewById(R.id.capturedPictureIv)
        captureBtn = view.findViewById(R.id.captureBtn)
        postPictureOptions = view.findViewById(R.id.postPictureOptions)
        instructionDetailTv = view.findViewById(R.id.instructionDetailTv)
        // The five passed here matches the limit checked when each capture animation ends.
        instructionDetailTv?.text = getString(R.string.take_photo_document_instructions, 5)
        retryBtn = view.findViewById(R.id.retryBtn)
        confirmBtn = view.findViewById(R.id.confirmBtn)
        doneBtn = view.findViewById(R.id.doneBtn)
        photoCountSwitcherTv = view.findViewById(R.id.photoCountSwitcherTv)
        photoCountSwitcherTv?.setInAnimation(context, R.anim.slide_in_bottom)
        photoCountSwitcherTv?.setOutAnimation(context, R.anim.slide_out_top)
        doneBtn?.setOnClickListener {
            // Hands the whole list of collected Uris to the shared view model.
            documentSubmissionViewModel.setSelectedUris(photoUris, true)
        }
        // Cleared on each view creation, so a recreated view starts counting from zero.
        photoUris.clear()
        return view
    }

    override fun onStart() {
        super.onStart()
        // The camera is set up again on every start, not only the first.
        initializeCamera()
    }

    override fun getPostPictureOptions(): ViewGroup? {
        // Returns null, so the base class gets no post-picture options group on this screen.
        return null
    }

    override fun getCaptureBtn(): Button? {
        return captureBtn
    }

    override fun getFlashBtn(): ImageView? {
        return flashBtn
    }

    override fun getCameraPreview(): PreviewView? {
        return cameraPreview
    }

    override fun getImageCapturedIv(): ImageView? {
        return capturedPictureIv
    }

    override fun getRetryBtn(): Button? {
        return retryBtn
    }

    override fun getSubmitBtn(): Button? {
        // The confirm button serves as the base class's submit button.
        return confirmBtn
    }

    override fun submitPhoto() {
        // If no photo file is available, the view model is left unchanged.
        val photoFile = getPhotoFile()
        if(photoFile != null) {
            // Sends a single JPEG file, which is separate from the Uri list that Done sends.
            documentSubmissionViewModel.setSelectedFile(photoFile, Constants.MIME_IMAGE_JPEG)
        }
    }

    override fun onPhotoTaken(photoUri: Uri) {
        AnalyticsHelper.trackEvent(AnalyticsEvents.DOCUMENT_SUBMISSION_TAKE_PHOTO)
        // The Uri is added before the animation starts, so the end listener's count includes this
        // photo.
        photoUris.add(photoUri)
        captureBtn?.toVisibleVisibility()
        doShooterAnimation()
    }

    private fun doShooterAnimation() {
        capturedPictureIv?.let {
            // Shrinks the preview to 5% size and half opacity and moves it to the counter's
            // top-left corner with an 8dp margin, over 400 ms. It overshoots backwards first
            // because of AnticipateInterpolator.
            ExpectAnim()
                    .expect(it)
                    .toBe(
                            Expectations.scale(.05f, .05f),
                            Expectations.alignLeft(photoCountSwitcherTv).withMarginDp(8f),
                            Expectations.alignTop(photoCountSwitcherTv).withMarginDp(8f),
                            Expectations.alpha(0.5f)
                    )
                    .toAnimation()
                    .setDuration(400)
                    .setInterpolator(AnticipateInterpolator())
                    .addEndListener {
                        photoCountSwitcherTv?.setText(photoUris.size.toString())
                        // Example: after four photos, 4 < 5 keeps capture enabled. After the
                        // fifth, the size is 5 and capture is disabled.
                        captureBtn?.isEnabled = photoUris.size < 5
                        doneBtn?.isEnabled = true
                        Timber.w("Animation ended, can restart now!")
                        restartPhotoPreviewState()
                    }
                    .start()
        }
    }

    private fun restartPhotoPreviewState() {
        capturedPictureIv?.let {
            // setNow snaps the view back to its original scale, position and opacity without
            // animating, so the next shot appears in its normal place before the view is hidden.
            ExpectAnim()
                    .expect(capturedPictureIv)
                    .toBe(
                            Expectations.atItsOriginalScale(),
                            Expectations.atItsOriginalPosition(),
                            Expectations.alpha(1f)
                    ).toAnimation().setNow()
            capturedPictureIv?.toGoneVisibility()
        }
    }

    override fun onRetryPhoto() {
        // Restores the five-photo instructions and centres them vertically.
        instructionDetailTv?.setText(getString(R.string.take_photo_document_instructions, 5))
                instructionDetailTv?.gravity = Gravity.CENTER_VERTICAL
    }

    override fun onAttach(context: Context) {
        // Injection happens here so that viewModelFactory is ready before onCreate reads it.
        super.onAttach(context)
        (requireActivity().application as TalveNoApplication).appComponent.inject(this)
    }
}
