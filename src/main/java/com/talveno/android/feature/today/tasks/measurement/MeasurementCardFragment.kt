/*
 * Shows one Today-screen card for a measurement task and leads the user from it into recording a
 * value, answering a survey, or viewing past results. The card model travels as JSON in the
 * fragment arguments, is parsed once in onCreate, and every later step reads that single parsed
 * copy. A ready-card tap online either opens the entry screen or survey directly, or first shows a
 * dialog when a prior record exists; offline it offers forced completion instead. Child activities
 * report back through onActivityResult keyed by request codes 1259 (survey), 3810 (measurement
 * entry) and 1270, and each success path completes the task through taskViewModel and passes the
 * response to base-class handlers.
 */
package com.talveno.android.feature.today.tasks.measurement

import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.ClinicalMeasurementModel
import com.talveno.android.data.models.ClinicalResultModel
import com.talveno.android.data.models.MeasurementCardModel
import com.talveno.android.data.models.ReportType
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.data.models.SurveyModel
import com.talveno.android.data.models.SurveyQuestion
import com.talveno.android.data.models.SurveyQuestionType
import com.talveno.android.data.models.SurveyStep
import com.talveno.android.data.models.TodayCardModel
import com.talveno.android.data.models.TodayCardStatus
import com.talveno.android.feature.customviews.ConfirmationDialogFragment
import com.talveno.android.feature.customviews.ConfirmationListener
import com.talveno.android.feature.customviews.DialogStyle
import com.talveno.android.feature.customviews.MeasurementResultTaskDialogFragment
import com.talveno.android.feature.customviews.OnMeasurementTaskActionConfirmationListener
import com.talveno.android.feature.health.hub.measurements.ClinicalResultsActivity
import com.talveno.android.feature.health.hub.measurements.MeasurementActionsAdapter
import com.talveno.android.feature.today.tasks.BaseCardFragment
import com.talveno.android.feature.today.tasks.survey.SurveyActivity
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.utils.makeTodayDateWithTime
import com.talveno.android.utils.ResearchStackHelper
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toVisibleVisibility
import com.talveno.android.viewmodels.NavigationScreen
import com.quickbirdstudios.surveykit.result.TaskResult
import java.util.Date
import java.util.Locale
import timber.log.Timber

/**
 * Card fragment whose click hooks and getCardModel are called by BaseCardFragment; dependencies
 * are injected in onAttach, which runs before onCreate and onCreateView.
 */
class MeasurementCardFragment : BaseCardFragment() {

    /**
     * Set only in onCreate from the "argCardModel" argument, so the fragment must be built with
     * newInstance; without arguments it stays uninitialized and onCreateView throws on first
     * access.
     */
    private lateinit var measurementCardModel: MeasurementCardModel
    /**
     * Assigned in onCreateView, so click and result handlers that use it rely on the view having
     * been created first.
     */
    lateinit var clinicalMeasurementViewModel: ClinicalMeasurementViewModel

    companion object {
        /**
         * Serializes the card model to JSON under "argCardModel", the key onCreate reads back;
         * because Gson rebuilds the object, the fragment works on its own copy and never on the
         * caller's instance.
         */
        @JvmStatic
        fun newInstance(measurementCardModel: MeasurementCardModel) =
            MeasurementCardFragment().apply {
                arguments = Bundle().apply {
                    this.putString(
                        "argCardModel",
                        Gson().toJson(measurementCardModel)
                    )
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            measurementCardModel = Gson()
                .fromJson(
                    it.getString("argCardModel"),
                    MeasurementCardModel::class.java
                )
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Scoped to this fragment, so the same view model instance survives configuration changes
        // while the fragment lives.
        clinicalMeasurementViewModel = ViewModelProviders.of(this, viewModelFactory).get(
            ClinicalMeasurementViewModel::class.java
        )
        // The empty observer keeps the user LiveData active for the view's lifetime;
        // onActivityResult later reads only its current value to get the user id.
        userViewModel.getUserWithBehavior(false)?.observe(viewLifecycleOwner, Observer {})
        // The base class inflates the layout and may return null, which is why every lookup below
        // uses a safe call.
        val view = super.onCreateView(inflater, container, savedInstanceState)

        // Get the measurement name
        val measurementName = if (measurementCardModel.taskModel.actions.size == 1) {
            measurementCardModel.taskModel.actions.firstOrNull()?.clinicalMeasurement?.name ?: getString(
                R.string.measurement
            )
        } else {
            getString(R.string.measurement)
        }

        // Default label; the COMPLETE branch may replace it with the view-scores label.
        view?.findViewById<Button>(R.id.actionButton)?.text = getString(R.string.track)

        if (measurementCardModel.status == TodayCardStatus.NOT_READY) {
            view?.findViewById<TextView>(R.id.messageTv)?.setTextColor(requireContext().resources.getColor(R.color.blue))

            if (measurementCardModel.taskModel.time != null) {
                // Calculate how many hours until due
                val timeTask = makeTodayDateWithTime(measurementCardModel.taskModel.time!!)
                val today = Date()
                val difference = (timeTask.time - today.time) / 1000
                val hoursLeft = (difference / 60 / 60).toInt()
                // Only exactly 1 takes the singular word; 0 and every other count use the plural.
                val hoursToShow = if (hoursLeft == 1) {
                    "1 ${getString(R.string.hour).toUpperCase(Locale.ROOT)}"
                } else {
                    "$hoursLeft ${getString(R.string.hours).toUpperCase(Locale.ROOT)}"
                }
                val message = getString(R.string.card_due_in, measurementName, hoursToShow)
                // Html.fromHtml applies any markup contained in the formatted resource string
                // before it is shown.
                view?.findViewById<TextView>(R.id.messageTv)?.text = Html.fromHtml(message)
            } else {
                // Without a task time there is no countdown, so the message is cleared.
                view?.findViewById<TextView>(R.id.messageTv)?.text = ""
            }
        } else if (measurementCardModel.status == TodayCardStatus.READY) {
            view?.findViewById<TextView>(R.id.messageTv)?.text = Html.fromHtml(
                getString(R.string.card_due, measurementName)
            )
        } else if (measurementCardModel.status == TodayCardStatus.MISSED) {
            view?.findViewById<TextView>(R.id.messageTv)?.text = Html.fromHtml(
                getString(R.string.card_overdue, measurementName)
            )
        } else if (measurementCardModel.status == TodayCardStatus.COMPLETE) {
            view?.findViewById<TextView>(R.id.messageTv)?.text = Html.fromHtml(
                getString(R.string.card_complete, measurementName)
            )
            // A completed card keeps a visible, outlined button. When the first task action's
            // subCode is "survey" it reads as view scores, otherwise it keeps the track label;
            // onCardCompleteClicked branches on the same subCode check.
            view?.findViewById<Button>(R.id.actionButton)?.toVisibleVisibility()
            val subCode = measurementCardModel.taskModel.taskActions.firstOrNull()?.action?.subCode
            if (subCode == "survey") {
                view?.findViewById<Button>(R.id.actionButton)?.text = getString(R.string.view_scores)
            }
            view?.findViewById<Button>(R.id.actionButton)?.setBackgroundResource(R.drawable.action_button_white_no_fill_background)
        }

        // Add the action list
        if (measurementCardModel.taskModel.actions.size > 1) {
            view?.findViewById<ListView>(R.id.actionList)?.toVisibleVisibility()
            view?.findViewById<ListView>(R.id.actionList)?.adapter = MeasurementActionsAdapter(measurementCardModel.taskModel)
        } else {
            view?.findViewById<ListView>(R.id.actionList)?.toGoneVisibility()
        }

        return view
    }

    /**
     * Hands the parsed model to BaseCardFragment.
     */
    override fun getCardModel(): TodayCardModel {
        return measurementCardModel
    }

    /**
     * Ready-card tap. Offline it goes straight to the forced-completion dialog. Online, a first
     * action without a clinical measurement id opens the self-report popup; with an id, the
     * presence of a user record id decides between measuring directly and showing the record
     * dialog.
     */
    override fun onCardReadyClicked() {
        if (systemResourceProvider.hasInternetConnection()) {

            val id =
                measurementCardModel.taskModel.actions.firstOrNull()?.measurement?.clinicalMeasurementId
            if (id != null) {
                // Check if there are records for this measurement
                val urmId =
                    measurementCardModel.taskModel.actions.firstOrNull()?.measurement?.userClinicalMeasurementId
                if (urmId == null) {
                    // No records
                    doMeasurement()
                } else {
                    // We have records for this task
                    val fragment = MeasurementResultTaskDialogFragment.newInstance(
                        userClinicalMeasurementModel = measurementCardModel.taskModel.actions.firstOrNull()?.measurement!!
                    )

                    // Each dialog button leads to a different path: cancel does nothing, view
                    // opens the results history, add records a new value, and mark-as-complete
                    // reports a quick completion without a new value.
                    fragment.setOnMeasurementTaskActionConfirmationListener(
                        object : OnMeasurementTaskActionConfirmationListener {
                            override fun onCancelClick() {
                            }

                            override fun onViewMeasurementClick() {
                                AnalyticsHelper.trackEvent(AnalyticsEvents.MEASUREMENT_POPUP_VIEW_ALL)
                                val intent =
                                    Intent(context!!, ClinicalResultsActivity::class.java)
                                // Only the first user measurement is passed to the results screen;
                                // with none, the activity starts without that extra.
                                val measurementItem = measurementCardModel.userMeasurements.firstOrNull()
                                if (measurementItem != null) {
                                    intent.putExtra(
                                        "argMeasurementName",
                                        Gson().toJson(measurementItem)
                                    )
                                }
                                startActivity(intent)
                            }

                            override fun onAddRecordClick() {
                                val propertiesMap = mapOf(Pair(AnalyticsProperty.LOCATION, "task"))
                                AnalyticsHelper.trackEvent(
                                    AnalyticsEvents.ADD_RECORD,
                                    propertiesMap
                                )
                                doMeasurement()
                            }

                            // Completes as a QUICK self-report without forcing it. Every task
                            // action must carry an id, because the !! throws on a null one; the
                            // response is checked by onTaskCompletedCheck with isSelfReported set.
                            override fun onMarkAsCompleteClick() {
                                showLoading()
                                val completeResponse = taskViewModel.completeTask(
                                    taskId = cardModel.taskModel.taskId,
                                    taskActionIds = cardModel.taskModel.taskActions.map { it.taskActionId!! },
                                    photoId = null,
                                    answerSetId = null,
                                    complete = true,
                                    reportType = ReportType.QUICK,
                                    forceCompletion = false
                                )
                                completeResponse.observe(viewLifecycleOwner, Observer {
                                    onTaskCompletedCheck(
                                        it,
                                        isSelfReported = true,
                                        complete = true,
                                        reportType = ReportType.QUICK,
                                        online = true
                                    )
                                })
                            }

                        }
                    )

                    showDialog(fragment)
                }
            } else {
                showSelfReportPopup()
            }
        } else {
            // Offline branch: an info dialog whose positive button completes the task as a FULL
            // report with forceCompletion set.
            val fragment = ConfirmationDialogFragment.newInstance(
                title = getString(R.string.sorry),
                message = getString(R.string.no_connection_complete_task),
                positiveButtonText = getString(R.string.ok),
                negativeButtonText = getString(R.string.cancel),
                iconId = R.drawable.no_internet,
                style = DialogStyle.INFO
            )

            fragment.setConfirmationListener(object : ConfirmationListener {
                override fun onPositiveClick() {
                    Timber.d("POSITIVE")
                    showLoading()
                    val completeResponse = taskViewModel.completeTask(
                        taskId = measurementCardModel.taskModel.taskId,
                        taskActionIds = measurementCardModel.taskModel.taskActions.map { it.taskActionId!! },
                        photoId = null,
                        answerSetId = null,
                        complete = true,
                        reportType = ReportType.FULL,
                        false,
                        forceCompletion = true
                    )
                    // Observed with the fragment itself as lifecycle owner, and the result goes to
                    // onSelfReportFinished instead of onTaskCompletedCheck.
                    completeResponse.observe(this@MeasurementCardFragment, Observer {
                        onSelfReportFinished(
                            response = it
                        )
                    })
                }

                override fun onNegativeClick() {
                }

            })

            // commitNowAllowingStateLoss adds the dialog synchronously and does not throw if the
            // fragment state has already been saved.
            childFragmentManager
                .beginTransaction()
                .add(fragment, null)
                .commitNowAllowingStateLoss()
        }
    }

    /**
     * Survey-type measurements go through startSurvey. All others open MeasurementActivity with
     * the display name, the clinical measurement id and the full card JSON; its result comes back
     * under request code 3810.
     */
    private fun doMeasurement() {
        if (measurementCardModel.hasSurvey()) {
            val gson = Gson()
            Timber.d("The measurement is: ${gson.toJson(measurementCardModel)}")
            startSurvey()
        } else {
            val intent = Intent(requireContext(), MeasurementActivity::class.java)
            intent.putExtra(
                "extraMeasurementName",
                measurementCardModel.taskModel.actions.firstOrNull()?.clinicalMeasurement?.name
                    ?: getString(R.string.measurement)
            )
            intent.putExtra(
                "extraMeasurementId", measurementCardModel.taskModel.actions.firstOrNull()?.measurement?.clinicalMeasurementId
            )
            val gson = Gson()
            intent.putExtra(
                "extraMeasurementCard",
                gson.toJson(measurementCardModel)
            )
            startActivityForResult(
                intent,
                3810
            )
        }
    }

    /**
     * The id is read from the first task action's action, not from actions as elsewhere, and falls
     * back to an empty string. The loading indicator shown here is hidden in
     * startMeasurementSurvey once the response arrives.
     */
    private fun startSurvey() {
        val mid = measurementCardModel.taskModel.taskActions.firstOrNull()?.action?.measurement?.clinicalMeasurementId
            ?: ""
        showLoading()
        clinicalMeasurementViewModel
            .getClinicalMeasurement(clinicalMeasurementId = mid)
            ?.observe(this, Observer {
                startMeasurementSurvey(it)
            })
    }

    /**
     * A not-ready card and a missed card both open the same self-report popup.
     */
    override fun onCardNotReadyClicked() {
        showSelfReportPopup()
    }

    override fun onCardMissedClicked() {
        showSelfReportPopup()
    }

    /**
     * For survey subCodes it navigates to the health record-measurement screen; otherwise it opens
     * the results history for the first user measurement, if any.
     */
    override fun onCardCompleteClicked() {
        val subCode = measurementCardModel.taskModel.taskActions.firstOrNull()?.action?.subCode
        if (subCode == "survey") {
            userNavigationViewModel.setNavigationScreen(NavigationScreen.HEALTH_ACTION_RECORD_MEASUREMENT)
        } else {
            val intent = Intent(requireContext(), ClinicalResultsActivity::class.java)
            val measurementItem = measurementCardModel.userMeasurements.firstOrNull()
            if (measurementItem != null) {
                intent.putExtra(
                    "argMeasurementName",
                    Gson().toJson(measurementItem)
                )
            }
            startActivity(intent)
        }
    }

    /**
     * Builds a single-step survey from the fetched clinical measurement and launches
     * SurveyActivity with request code 1259.
     */
    private fun startMeasurementSurvey(
        clinicalMeasurementResponse: ApiResponse<ClinicalMeasurementModel>
    ) {
        Timber.d("CLINICAL MEASUREMENT: ${Gson().toJson(clinicalMeasurementResponse)}")
        hideLoading()
        // On a failed response only the loading indicator is hidden and no survey starts.
        if (clinicalMeasurementResponse.responseStatus == ResponseStatus.SUCCESS) {

            var surveyQuestions: List<SurveyQuestion>? = null
            // A root question takes precedence and becomes the only question. Otherwise each child
            // measurement with a question contributes it, and children without one are dropped.
            // Any question with a non-empty options list is switched to OPTIONS type in place,
            // e.g. a question with options [a, b] becomes OPTIONS while one with an empty list
            // keeps its type.
            if (clinicalMeasurementResponse.data?.question != null) {
                Timber.d("Adding root question")
                if (clinicalMeasurementResponse.data?.question?.options != null) {
                    if (clinicalMeasurementResponse.data?.question?.options!!.isNotEmpty()) {
                        clinicalMeasurementResponse.data?.question?.type = SurveyQuestionType.OPTIONS
                    }
                }
                surveyQuestions = listOf(clinicalMeasurementResponse.data?.question!!)
            } else {
                surveyQuestions = clinicalMeasurementResponse.data
                    ?.childClinicalMeasurements
                    ?.filter { it.question != null }
                    ?.map {
                        if (it.question?.options != null) {
                            if (it.question?.options!!.isNotEmpty()) {
                                it.question?.type = SurveyQuestionType.OPTIONS
                            }
                        }
                        it.question!!
                    }
            }
            // The step and survey ids are fixed literals, so every measurement survey carries the
            // same identifiers.
            val step = SurveyStep(
                surveyStepId = "surveyStepId",
                name = "",
                questions = surveyQuestions
            )
            val surveyModel = SurveyModel(
                "surveyId",
                "",
                "",
                listOf(step)
            )
            val intent = Intent(context, SurveyActivity::class.java)
            intent.putExtra(
                "argSurveyTask",
                Gson().toJson(surveyModel)
            )
            startActivityForResult(
                intent,
                1259
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1259) {
            if (resultCode == RESULT_OK) {
                Timber.d("RESULT OK SURVEY")
                // The survey result arrives as a parcelable TaskResult under "argSurveyResult";
                // the loop that follows only logs each question result.
                val surveyResultJson = data?.extras?.getParcelable<TaskResult>("argSurveyResult")
                Timber.w("The task results are:")
                surveyResultJson?.results?.forEach { stepResult ->
                    Timber.w("Printing some step result row")
                    stepResult.results.forEach { questionResult ->
                        Timber.w("Question Result is: $questionResult")
                    }
                }

                // We need to submit this survey
                val clinicalmeasurementResponse = clinicalMeasurementViewModel.getClinicalMeasurement(
                    clinicalMeasurementId = ""
                )?.value
                clinicalmeasurementResponse?.data?.let { clinicalMeasurement ->
                    Timber.d("CLINICAL MESUREMENT: $clinicalMeasurement")
                    // We need to convert results to json compatible model
                    val results = ResearchStackHelper.measurementSurveyResponse(
                        clinicalMesurement = clinicalMeasurement,
                        results = surveyResultJson?.results
                    )
                    val builder = GsonBuilder()
                    val gson = builder.setPrettyPrinting().create()

                    Timber.d("Survey questions: ${gson.toJson(clinicalMeasurement)}")
                    Timber.d("Survey responses: ${gson.toJson(results)}")

                    showLoading()

                    // Falls back to the literal "me" when no user is loaded yet.
                    val user =
                        userViewModel.getUserWithBehavior()?.value?.data?.userId ?: "me"
                    // Submits the values dated now. The measurement must carry an id, because the
                    // !! throws otherwise, and the response continues in
                    // onClinicalResultSubmitted.
                    clinicalMeasurementViewModel.addClinicalResult(
                        clinicalMeasurementId = clinicalMeasurement.clinicalMeasurementId!!,
                        userId = user,
                        displayUnit = null,
                        values = results,
                        date = Date(),
                        notes = null,
                        providerId = null,
                        molarMass = clinicalMeasurement.molarMass
                    ).observe(this, Observer {
                        onClinicalResultSubmitted(it)
                    })
                }
            }
        } else if (requestCode == 1270) {
            // Request 1270 marks the card complete whatever the result code, then opens at most
            // one rewards screen. The checks run in order: prize after 800 ms, else level, else
            // hearts after 500 ms.
            onCardCompleted(isSelfReported = false)
            if (data?.getBooleanExtra("hasPrizeArg", false) == true) {
                view?.postDelayed({
                    userNavigationViewModel.setNavigationScreen(NavigationScreen.REWARDS_MY_REWARDS)
                }, 800)
            } else if (data?.getBooleanExtra("argShouldGoToMyLevel", false) == true) {
                view?.postDelayed({
                    userNavigationViewModel.setNavigationScreen(NavigationScreen.REWARDS_MY_LEVEL)
                }, 500)
            } else if (data?.getBooleanExtra("argShouldGoToMyHearts", false) == true) {
                view?.postDelayed({
                    userNavigationViewModel.setNavigationScreen(NavigationScreen.REWARDS_MY_HEARTS)
                }, 500)
            }
        } else if (requestCode == 3810) {
            // Entry results count only on RESULT_OK; a cancelled entry leaves the card unchanged.
            if (resultCode == RESULT_OK) {
                Timber.d("RESULT OK MEASUREMENT RESULT")
                onCardCompleted(isSelfReported = false)
                checkIntentExtras(data)
            }
        } else {
            // Unrecognized request codes go to the base fragment.
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Second stage of survey submission. On success it completes the task as a FULL, non-forced
     * report, turning any null task action id into an empty string; on failure it shows the server
     * message.
     */
    private fun onClinicalResultSubmitted(resultsResponse: ApiResponse<ClinicalResultModel>) {
        hideLoading()
        if (resultsResponse.responseStatus == ResponseStatus.SUCCESS) {
            showLoading()
            val completeResponse = taskViewModel.completeTask(
                taskId = measurementCardModel.taskModel.taskId,
                taskActionIds = measurementCardModel.taskModel.taskActions.map { it.taskActionId ?: "" },
                complete = true,
                reportType = ReportType.FULL,
                forceCompletion = false
            )
            completeResponse.observe(this, Observer {
                onTaskCompletedCheck(
                    it,
                    isSelfReported = false,
                    complete = true,
                    reportType = ReportType.FULL,
                    online = true
                )
            })
        } else {
            showMessage(
                getString(R.string.sorry),
                resultsResponse.message
            )
        }
    }

    /**
     * Dependency injection through the application's component happens here, before onCreate and
     * onCreateView run.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity().application as TalveNoApplication).appComponent.inject(this)
    }

}
