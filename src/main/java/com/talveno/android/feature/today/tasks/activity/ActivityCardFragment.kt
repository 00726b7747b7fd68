/*
 * Shows a daily step-count task card whose goal and status come from a card model passed as JSON
 * in the fragment arguments. On each start it checks that the last signed-in Google account holds
 * Google Fit step permissions. If it does, it reads today's step total, animates a circular
 * progress bar toward it and writes a "steps / goal" label. Without permission, a tap on the card
 * opens a dialog that requests access, and the answer comes back through onActivityResult under
 * request code 102. Once the count reaches the goal, a card tap or the action button completes the
 * task through the shared task view model.
 */
package com.talveno.android.feature.today.tasks.activity

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Field
import com.google.gson.Gson
import com.talveno.android.R
import com.talveno.android.data.models.ActivityCardModel
import com.talveno.android.data.models.ReportType
import com.talveno.android.data.models.TodayCardModel
import com.talveno.android.data.models.TodayCardStatus
import com.talveno.android.feature.customviews.ConfirmationDialogFragment
import com.talveno.android.feature.customviews.ConfirmationListener
import com.talveno.android.feature.customviews.DialogStyle
import com.talveno.android.feature.today.tasks.BaseCardFragment
import com.talveno.android.feature.today.tasks.measurement.ClinicalMeasurementViewModel
import com.talveno.android.utils.isVisible
import com.talveno.android.utils.toGoneVisibility
import timber.log.Timber

class ActivityCardFragment : BaseCardFragment() {

    /**
     * Parsed from the JSON argument in onCreate; later lifecycle methods read it, so the fragment
     * relies on the argument that newInstance sets.
     */
    private lateinit var activityCardModel: ActivityCardModel
    private lateinit var measurementViewModel: ClinicalMeasurementViewModel

    private lateinit var messageTv: TextView
    private lateinit var bottomMessageTv: TextView
    private lateinit var currentProgressTv: TextView
    private lateinit var actionButton: Button
    private lateinit var cardBackground: LinearLayout
    private lateinit var refreshBtn: LinearLayout

    /**
     * Latest daily total received from Google Fit, stored on each update even when the fragment is
     * detached.
     */
    private var currentStepCount: Int = 0
    /**
     * Step goal for the card, taken from the model's repetition goal with 10000 as the default; it
     * is also the progress bar's maximum, so percentages are computed against it.
     */
    private var stepCountNeeded: Int = 0

    private lateinit var stepCountProgresBar: ProgressBar
    private lateinit var progressContainer: FrameLayout

    /**
     * Read and write access to step count deltas; the same options object is used both to check
     * and to request permissions, so both calls cover the same data types.
     */
    private val fitnessOptions: FitnessOptions = FitnessOptions.builder()
        .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
        .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_WRITE)
        .build()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            activityCardModel = Gson().fromJson(
                it.getString(ARG_CARD_MODEL),
                ActivityCardModel::class.java
            )
        }

        measurementViewModel = ViewModelProviders.of(
            this,
            viewModelFactory
        ).get(ClinicalMeasurementViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A completed card inflates its own layout and any other status gets the available layout;
        // the lookups below expect every listed id in either one.
        val activityView = when(activityCardModel.status) {
            TodayCardStatus.COMPLETE -> inflater.inflate(R.layout.fragment_activity_card_complete, container, false)

            else -> inflater.inflate(R.layout.fragment_activity_card_available, container, false)
        }

        messageTv = activityView.findViewById(R.id.messageTv)
        bottomMessageTv = activityView.findViewById(R.id.bottomMessageTv)
        stepCountProgresBar = activityView.findViewById(R.id.stepCountProgresBar)
        currentProgressTv = activityView.findViewById(R.id.currentProgressTv)
        actionButton = activityView.findViewById(R.id.actionButton)
        cardBackground = activityView.findViewById(R.id.cardBackground)
        refreshBtn = activityView.findViewById(R.id.refreshBtn)
        progressContainer = activityView.findViewById(R.id.progressContainer)

        // Refresh restarts the bar animation from zero instead of from the current progress.
        refreshBtn.setOnClickListener {
            checkGFitPermissionsAndReadSteps(refreshFromZero = true)
        }

        actionButton.setOnClickListener {
            onActivityCompleted()
        }

        // A null goal falls back to 10000.
        try {
            stepCountNeeded = activityCardModel.repetitionCountGoal ?: DEFAULT_STEP_COUNT_TARGET
        } catch(e: Exception) {
            stepCountNeeded = DEFAULT_STEP_COUNT_TARGET
        }

        // The bar runs from zero to the goal, so a completed card is drawn full by setting
        // progress to max.
        stepCountProgresBar.max = stepCountNeeded

        if (activityCardModel.status == TodayCardStatus.COMPLETE) {
            stepCountProgresBar.progress = stepCountProgresBar.max
        }

        // Delayed by 300 ms so the views have been laid out and their top and bottom positions are
        // set before adjustSizes compares them.
        if (messageTv.isVisible()) {
            messageTv.postDelayed({
                adjustSizes()
            }, DURATION_300)
        }

        return activityView
    }

    /**
     * Adjust sizes/visibility of elements based on available space and position
     */
    private fun adjustSizes() {
        Timber.d("Adjusting sizes")

        if (messageTv.isVisible()) {
            Timber.d("Message is visible, checking overlap")

            Timber.d("MessageTv bottom: ${messageTv.bottom}")
            Timber.d("ProgressTop: ${stepCountProgresBar.top}")

            // For example, a message ending at 420 with the bar starting at 400 overlaps, so the
            // message is hidden rather than drawn over the bar.
            if (messageTv.bottom > stepCountProgresBar.top) {
                messageTv.toGoneVisibility()
            }
        }
    }

    override fun getCardModel(): TodayCardModel {
        return activityCardModel
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so returning to the screen reads the steps again and animates from
        // the bar's current progress.
        checkGFitPermissionsAndReadSteps(refreshFromZero = false)
    }

    /**
     * Checks google fit permissions and if available
     * get current steps and update the UI accordingly
     */
    private fun checkGFitPermissionsAndReadSteps(refreshFromZero: Boolean) {
        // Without permission the card only becomes a trigger for the permission dialog; no steps
        // are read and the bar keeps its current state.
        if (!GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(requireContext()), fitnessOptions)) {
            Timber.w("Permission denied")

            cardBackground.setOnClickListener {
                askForGoogleFitPermissions()
            }
        } else {
            readStepsFromGoogleFit(refreshFromZero)
        }
    }

    /**
     * Reads current daily steps from google fit and triggers
     * step count UI update
     */
    private fun readStepsFromGoogleFit(refreshFromZero: Boolean) {
        Timber.d("READING FROM G FIT")

        // Only reached after hasPermissions passed for the last signed-in account, or after the
        // permission request returned OK.
        val gfitLastKnownAccount = GoogleSignIn.getLastSignedInAccount(requireContext())!!

        Fitness.getHistoryClient(requireActivity(), gfitLastKnownAccount)
            .readDailyTotal(DataType.TYPE_STEP_COUNT_DELTA)
            .addOnSuccessListener { dataSet ->
                Timber.d("################")

                // An empty daily data set means no steps recorded today and shows as 0; otherwise
                // the total is read from the first data point's steps field.
                val totalSteps = if (dataSet.isEmpty) {
                    Timber.d("NO data")
                    0
                } else {
                    Timber.d("With data")
                    dataSet.dataPoints.first().getValue(Field.FIELD_STEPS).asInt()
                }

                Timber.d("Total steps: $totalSteps")

                updateStepCount(totalSteps, refreshFromZero)
            }
            .addOnFailureListener { e ->
                Timber.d("Exception: ${e.message}")
            }
            .addOnCompleteListener {
                Timber.d("On Complete: $it")
            }
    }

    /**
     * Shows a confirmation dialog prompting to provide access permissions to google fit
     */
    private fun askForGoogleFitPermissions() {
        val title = getString(R.string.google_fit)
        val positiveButtonText = getString(R.string.next)
        val message = getString(R.string.google_fit_step_message)

        // No negative button text is given, so the dialog offers only the positive action.
        val dialog = ConfirmationDialogFragment.newInstance(
            title = title,
            message = message,
            positiveButtonText = positiveButtonText,
            negativeButtonText = null,
            iconId = R.drawable.ic_google_fit_logo_padding,
            style = DialogStyle.INFO
        )

        dialog.setConfirmationListener(object : ConfirmationListener {
            override fun onPositiveClick() {
                // Request code 102 is what onActivityResult checks to recognize the answer to this
                // request.
                GoogleSignIn.requestPermissions(
                    this@ActivityCardFragment,
                    102,
                    GoogleSignIn.getLastSignedInAccount(requireContext()),
                    fitnessOptions
                )
            }

            override fun onNegativeClick() {
            }
        })

        // Added with no tag and committed allowing state loss, so showing it after the state has
        // been saved does not throw.
        childFragmentManager.beginTransaction()
            .add(dialog, null)
            .commitAllowingStateLoss()
    }

    /**
     * Updates the step count appearance on the UI.
     * It lets the user complete the task if he/she
     * reached the step count target
     */
    private fun updateStepCount(newStepCount: Int, refreshFromZero: Boolean) {
        // The count is saved before the context check, so it stays current even when the UI update
        // is skipped.
        currentStepCount = newStepCount

        // The read callback may arrive after the fragment is detached; getString below needs a
        // context.
        if (context == null) {
            return
        }

        animateProgressCircle(newStepCount, refreshFromZero)

        // For example, 7500 steps against a 10000 goal reads "7500 / 10000" above the daily steps
        // label.
        bottomMessageTv.text = "$newStepCount / $stepCountNeeded\n${getString(R.string.daily_steps)}"

        // A count at or above the goal makes the card tappable to complete, so exactly
        // 10,000 of 10,000 does; a card already COMPLETE never gets this listener.
        if (newStepCount >= stepCountNeeded) {
            if (activityCardModel.status != TodayCardStatus.COMPLETE) {
                cardBackground.setOnClickListener {
                    onActivityCompleted()
                }
            }
        }
    }

    private fun onActivityCompleted() {
        showLoading()

        // Every action id is sent, with a missing id sent as an empty string; the result is
        // observed with the view's lifecycle owner and passed to onTaskCompletedCheck as an
        // online, non-self-reported full completion.
        taskViewModel.completeTask(
            activityCardModel.taskModel.taskId,
            activityCardModel.taskModel.taskActions.map { it.taskActionId ?: "" },
            complete = true,
            reportType = ReportType.FULL,
            forceCompletion = false
        ).observe(viewLifecycleOwner) { response ->
            onTaskCompletedCheck(response, isSelfReported = false, complete = true, reportType = ReportType.FULL, online = true)
        }
    }

    /**
     * This converts [currentStepCount] to percentage and animates
     * the circular progress bar
     */
    private fun animateProgressCircle(toValue: Int, refreshFromZero: Boolean) {
        // Clears any animation attached to the percentage text before a new bar animation starts.
        currentProgressTv.animation = null
        // Refresh animates from 0; otherwise it starts from the bar's present progress, so a
        // repeated read moves on from where the last one ended.
        val fromValue = if (refreshFromZero) {
            0
        } else {
            stepCountProgresBar.progress
        }

        val anim = ProgressBarAnimation(
            progressBar = stepCountProgresBar,
            from = fromValue,
            to = toValue,
            progressTv = currentProgressTv)

        // 1250 ms with a decelerating curve, so the bar slows as it nears the target.
        anim.duration = 1250
        anim.interpolator = DecelerateInterpolator()

        // Integer division truncates: 7500 of 10000 gives 75, 9999 gives 99, and counts past the
        // goal exceed 100, such as 12000 giving 120%. The text is set at once, not when the
        // animation ends.
        val percentage = 100 * toValue / stepCountProgresBar.max

        currentProgressTv.text = "$percentage%"

        stepCountProgresBar.startAnimation(anim)
    }

    companion object {
        private const val ARG_CARD_MODEL = "argCardModel"
        private const val DEFAULT_STEP_COUNT_TARGET = 10000
        private const val DURATION_300 = 300L

        @JvmStatic
        fun newInstance(activityCardModel: ActivityCardModel) =
            ActivityCardFragment().apply {
                arguments = Bundle().apply {
                    // Stored as JSON in the arguments, which the framework keeps when it recreates
                    // the fragment, so onCreate can parse it again.
                    putString(ARG_CARD_MODEL, Gson().toJson(activityCardModel))
                }
            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Timber.d("RESULT CODE: $resultCode // REQUEST CODE: $requestCode")

        // 102 matches the code used in askForGoogleFitPermissions; any other code goes to the
        // superclass.
        if (requestCode == 102) {
            if (resultCode == RESULT_OK) {
                // Replaces the listener that opened the permission dialog with an empty one, so
                // card taps do nothing until the count reaches the goal.
                cardBackground.setOnClickListener {

                }

                readStepsFromGoogleFit(refreshFromZero = false)
            } else {
                // A denial leaves the dialog listener on the card, so tapping the card asks again.
                showMessage(getString(R.string.google_fit), getString(R.string.google_fit_permissions_rejected_message))
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }


    /**
     * These card tap callbacks do nothing here; taps are handled by the listeners set on the card
     * background and the action button.
     */
    override fun onCardReadyClicked() {
    }

    override fun onCardNotReadyClicked() {
    }

    override fun onCardCompleteClicked() {
    }

    override fun onCardMissedClicked() {
    }
}
