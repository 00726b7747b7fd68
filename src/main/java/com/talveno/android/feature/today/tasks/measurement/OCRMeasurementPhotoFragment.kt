/*
 * Takes a photo with CameraView and runs ML Kit Latin text recognition on it, then scans each
 * recognized line for date-like, time-like and decimal-number substrings. setupCamera wires the
 * camera listener and opens the camera, and the analyze button is enabled only once the camera
 * reports it is open. Tapping the button disables it and captures a picture, whose bitmap goes to
 * the recognizer. On success processImageText closes the camera and either publishes the
 * candidates to an activity-scoped OCRPossibleMatchesViewModel or shows a failure message and
 * reopens the camera. The button's enabled state is what keeps captures from overlapping.
 */
package com.talveno.android.feature.today.tasks.measurement

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.lifecycle.ViewModelProviders
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import com.otaliastudios.cameraview.CameraException
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraOptions
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.controls.Flash
import com.otaliastudios.cameraview.size.AspectRatio
import com.otaliastudios.cameraview.size.SizeSelectors
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.data.models.OCRMeasurementPossibleMatches
import com.talveno.android.feature.common.base.BaseFragment
import com.talveno.android.feature.customviews.ConfirmationDialogFragment
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.utils.parseAnyDate
import com.talveno.android.utils.parseAnyTime
import timber.log.Timber
import javax.inject.Inject

class OCRMeasurementPhotoFragment : BaseFragment() {

    lateinit var cameraView: CameraView
    lateinit var analyzeBtn: Button

    @Inject lateinit var viewModelFactory: ViewModelFactory
    lateinit var ocrPossibleMatchesViewModel: OCRPossibleMatchesViewModel

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Injection has to happen here, before onCreate reads viewModelFactory.
        val app = requireActivity().application as TalveNoApplication
        app.appComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The activity is used as the owner, so any fragment of the same activity that gets this
        // view model receives the matches set here.
        ocrPossibleMatchesViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory).get(OCRPossibleMatchesViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view =  inflater.inflate(R.layout.fragment_ocr_measurement_photo, container, false)

        cameraView = view.findViewById(R.id.cameraView)
        analyzeBtn = view.findViewById(R.id.analyzeBtn)

        // This has to run after both findViewById calls, because setupCamera touches analyzeBtn
        // and cameraView right away.
        setupCamera()

        view.findViewById<Button>(R.id.analyzeBtn).setOnClickListener {
            AnalyticsHelper.trackEvent(AnalyticsEvents.PHOTO_STEP, mapOf(AnalyticsProperty.TUTORIAL_STEP_NAME to "TakePicture"))
            // The button stays disabled until the result is handled. It is re-enabled only on a
            // null bitmap, a recognition failure or an empty match set.
            analyzeBtn.isEnabled = false

            // With flash on, the full takePicture capture is used; otherwise takePictureSnapshot
            // grabs a frame from the preview.
            if (cameraView.flash == Flash.ON) {
                cameraView.takePicture()
            } else {
                cameraView.takePictureSnapshot()
            }
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Binding to the view lifecycle lets CameraView open and close along with the fragment's
        // view.
        cameraView.setLifecycleOwner(viewLifecycleOwner)
    }

    private fun setupCamera() {
        // Camera settings
        analyzeBtn.isEnabled = false

        // Sizes at least 1080 wide with an exact 9:16 ratio (tolerance 0).
        val ratio916minSize = SizeSelectors.and(
            SizeSelectors.minWidth(1080),
            SizeSelectors.aspectRatio(AspectRatio.of(9, 16), 0f) // Close: allow diff up to 0
        )

        val ratio169minSize = SizeSelectors.and(
            SizeSelectors.minWidth(1080),
            SizeSelectors.aspectRatio(AspectRatio.of(16, 9), 0f)
        )

        // SizeSelectors.or takes the first selector that yields any sizes, so portrait is
        // preferred, then landscape, then the largest available size.
        val sizeSelector = SizeSelectors.or(
            ratio916minSize,
            ratio169minSize,
            SizeSelectors.biggest()
        )

        cameraView.setPictureSize(sizeSelector)

        cameraView.addCameraListener(object : CameraListener() {
            override fun onPictureTaken(result: PictureResult) {
                super.onPictureTaken(result)
                AnalyticsHelper.trackEvent(AnalyticsEvents.PHOTO_STEP, mapOf(AnalyticsProperty.TUTORIAL_STEP_NAME to "PictureTaken"))

                // Scales the picture down so neither side exceeds 2560 while keeping its ratio.
                // The callback gets null if decoding fails, and then only the button is
                // re-enabled.
                result.toBitmap(2560, 2560) {
                    if (it == null) analyzeBtn.isEnabled = true
                    it?.run {
                        val scaledBitmap = it
                        Timber.d("scaledBitmap : ${scaledBitmap?.width} x ${scaledBitmap?.height}")
                        // Passing rotation
                        val image = InputImage.fromBitmap(this, 0)
                        // A new recognizer is created for each picture and closed in
                        // addOnCompleteListener, which runs after either success or failure.
                        val firebaseMLDetector = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
                        firebaseMLDetector.process(image).addOnSuccessListener {
                            processImageText(it)
                        }.addOnFailureListener {
                            Timber.d("ON FAILURE DETECTION: ${it?.message}")
                            showMessage(getString(R.string.sorry), getString(R.string.ocr_measurement_failed))
                            analyzeBtn.isEnabled = true
                        }.addOnCompleteListener {
                            firebaseMLDetector.close()
                        }
                    }
                }
            }

            override fun onCameraOpened(options: CameraOptions) {
                super.onCameraOpened(options)
                Timber.w("The camera is  opened")
                // This is what enables the first capture; until the camera is open the button
                // stays disabled.
                analyzeBtn.isEnabled = true
                AnalyticsHelper.trackEvent(AnalyticsEvents.PHOTO_STEP, mapOf(AnalyticsProperty.TUTORIAL_STEP_NAME to "CameraOpened"))
            }

            override fun onCameraError(exception: CameraException) {
                super.onCameraError(exception)
                Timber.w("The camera had an error")
                AnalyticsHelper.trackEvent(AnalyticsEvents.CAMERA_ERROR, mapOf(AnalyticsProperty.ERROR_TITLE to (exception.cause?.toString() ?: ""),
                    AnalyticsProperty.ERROR_MESSAGE to (exception.message ?: ""),
                    AnalyticsProperty.ERROR_EXTRA_INFO to "${exception.reason}"))

                // The dialog has no negative button, and analyzeBtn remains disabled unless the
                // camera later opens.
                showDialog(ConfirmationDialogFragment.newDangerInstance(getString(R.string.sorry),getString(R.string.camera_error_message), negativeText = null))
            }
        })

        initializeCamera()
    }

    private fun initializeCamera() {
        // If the camera is already open the button is enabled at once; otherwise onCameraOpened
        // enables it after open() succeeds.
        analyzeBtn.isEnabled = cameraView.isOpened
        cameraView.open()

        AnalyticsHelper.trackEvent(AnalyticsEvents.PHOTO_STEP, mapOf(AnalyticsProperty.TUTORIAL_STEP_NAME to "OpeningCamera"))
    }

    private fun closeCamera() {
        cameraView.close()
    }

    internal fun processImageText(firebaseVisionText: Text) {
        Timber.d("DETECTION FINISHED: ${firebaseVisionText?.text}")

        // The camera is closed before parsing and reopened only in the no-match branch below.
        closeCamera()
        // Matches are detections that starts with dd/MM/yyyy or dd-MM-yyyy, etc.
        val datesRaw = arrayListOf<String>()
        val timesRaw = arrayListOf<String>()
        val measurementsRaw = arrayListOf<Float>()

        // line.text -> date
        Timber.d("Lineas blocks:")
        firebaseVisionText?.textBlocks?.forEach { blocks ->
            val lines = blocks.lines
            lines.forEach { line ->
                val regDate = "\\d{1,2}(?:\\/|-| )(?:\\d{1,2}|[A-z]{3})(?:\\/|-| )(?:\\d{4}|\\d{2})".toRegex()
                val rdate = regDate.findAll(line.text)

                // TIME -> [0-1][0-9]|[2][0-3]:[0-5][0-9]
                val regTime = """([0-1][0-9]|[2][0-3]):([0-5][0-9])""".toRegex()
                val rTime = regTime.findAll(line.text)

                // Number -> [0-9]+\.[0-9]+
                val regNumber = """[0-9]+\.[0-9]+""".toRegex()
                val rNumber = regNumber.findAll(line.text)

                rdate.forEach {
                    Timber.d("FOUND A DATEFORMAT: ${it.value}")
                    // Only matches that parseAnyDate accepts are kept, and the raw matched text is
                    // stored rather than the parsed value.
                    val date = parseAnyDate(it.value)
                    Timber.d("DATE FORMATTED: $date")

                    date?.run {
                        datesRaw.add(it.value)
                    }
                }

                rTime.forEach {
                    Timber.d("FOUND A TIMEFORMAT: ${it.value}")
                    val time = parseAnyTime(it.value)
                    Timber.d("TIME FORMATTED: $time")

                    time?.run {
                        timesRaw.add(it.value)
                    }
                }

                rNumber.forEach {
                    Timber.d("FOUND A DECIMAL: ${it.value}")
                    // Numbers that fail float conversion are dropped.
                    it.value.toFloatOrNull()?.run {
                        measurementsRaw.add(this)
                    }
                }
            }
        }

        // getting all detected elements in a flat array list
        val allElements = firebaseVisionText?.textBlocks?.flatMap {
            it.lines
        }?.flatMap {
            it.elements
        }?.map { it.text }

        Timber.d("Detection flatted: ${allElements?.joinToString(" ","","")}")

        // One non-empty list out of the three is enough to publish a result.
        if (datesRaw.size > 0 || timesRaw.size > 0 || measurementsRaw.size > 0) {
            val result = OCRMeasurementPossibleMatches(datesRaw, timesRaw, measurementsRaw)
            // On this path the camera stays closed and the button stays disabled.
            ocrPossibleMatchesViewModel.setPossibleMatches(result)
        } else {
            showMessage(getString(R.string.sorry), getString(R.string.ocr_measurement_failed))
            analyzeBtn.isEnabled = true
            // The camera reopens, and the button is re-enabled so the user can retry.
            initializeCamera()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance() = OCRMeasurementPhotoFragment()
    }
}
