/*
 * Shows one user measurement's history: a paged RecyclerView of results, a bar chart of the same
 * values, an optional goal line with status text, and a spinner for switching among child
 * measurements. The measurement arrives as JSON in the arguments. onCreateView wires the views,
 * observes clinicalResults() and starts the first fetch, after a Google Fit sync when permission
 * exists. Every response goes to onUserClinicalMeasurements, which rebuilds the adapter and chart
 * for page 0 or appends later pages, then increments currentPage. Adding a record, deleting one,
 * or calling updateUserMeasurement resets currentPage to 0 and fetches again.
 */
package com.talveno.android.feature.health.hub.measurements

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.HtmlCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.fitness.FitnessOptions
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.ClinicalMeasurementModel
import com.talveno.android.data.models.ClinicalResultModel
import com.talveno.android.data.models.MeasurementUnit
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.data.models.SurveyModel
import com.talveno.android.data.models.SurveyQuestionType
import com.talveno.android.data.models.SurveyStep
import com.talveno.android.data.models.UserClinicalMeasurementModel
import com.talveno.android.feature.common.UserViewModel
import com.talveno.android.feature.common.base.BaseFragment
import com.talveno.android.feature.customviews.ConfirmationDialogFragment
import com.talveno.android.feature.customviews.ConfirmationListener
import com.talveno.android.feature.customviews.MeasurementResultDetailDialogFragment
import com.talveno.android.feature.customviews.ResultConfirmationListener
import com.talveno.android.feature.services.MeasurementSynchronizerService
import com.talveno.android.feature.today.tasks.measurement.ClinicalMeasurementViewModel
import com.talveno.android.feature.today.tasks.measurement.MeasurementActivity
import com.talveno.android.feature.today.tasks.survey.SurveyActivity
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.utils.GraphUtils
import com.talveno.android.utils.ResearchStackHelper
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toInvisibleVisibility
import com.talveno.android.utils.toStringFormat
import com.talveno.android.utils.toVisibleVisibility
import com.quickbirdstudios.surveykit.result.TaskResult
import me.zhanghai.android.materialprogressbar.MaterialProgressBar
import timber.log.Timber
import java.util.Date
import javax.inject.Inject

/**
 * Bundle keys that newInstance writes and onCreate reads.
 */
private const val ARG_CLINICAL_MEASUREMENT = "argClinicalMeasurement"
private const val ARG_ADD_NEW_ONE = "argAddNewOne"
/**
 * Page size sent with every getClinicalResults call and passed to the list adapter.
 */
private const val RESULTS_PER_PAGE = 10
/**
 * Request codes that onActivityResult uses to tell a finished measurement entry from a finished
 * survey.
 */
private const val ACTIVITY_CODE_CM = 401
private const val ACTIVITY_CODE_SURVEY = 402

class UserClinicalResultsListFragment : BaseFragment() {

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    /**
     * Index of the next page to request. It is reset to 0 for a full reload and incremented after
     * each successful response, so a page-0 response rebuilds the screen and later responses
     * append to it.
     */
    private var currentPage: Int = 0
    private lateinit var measurementResultsRV: RecyclerView
    private lateinit var progressBar: ProgressBar
    /**
     * Parsed from the arguments at first, then replaced by the data of each successful page-0
     * response.
     */
    private lateinit var userClinicalMeasurement: UserClinicalMeasurementModel
    private lateinit var horizontalProgressBar: MaterialProgressBar
    private lateinit var emptyMessageContainer: LinearLayout
    private lateinit var userMeasurementsBarChart: BarChart
    private lateinit var spinnerContainer: ViewGroup
    private lateinit var childMeasurementSpinner: Spinner
    private lateinit var goalStatusTv: TextView
    private lateinit var goalSettingBtn: Button
    lateinit var clinicalMeasurementViewModel: ClinicalMeasurementViewModel
    /**
     * Empty string when the measurement has no ID; every fetch, sync and survey lookup uses this
     * value.
     */
    private lateinit var clinicalMeasurementId: String
    /**
     * When true, onCreateView opens the add-record flow at once.
     */
    private var addNewOne: Boolean = false

    /**
     * Set before a page request and cleared when any response arrives; while it is true the
     * adapter's need-more callback issues no request.
     */
    private var requestingNewPage = false //Prevent duplicate pager requests

    /**
     * Scoped to this fragment; tracks which measurement IDs have Google Fit permission and runs
     * the sync before a fetch.
     */
    lateinit var googleFitViewModel: GoogleFitViewModel
    lateinit var userViewModel: UserViewModel
    /**
     * The host activity, cast in onAttach, which receives goal-setting clicks.
     */
    private var goalSettingListener: OnGoalSettingListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are required: without them userClinicalMeasurement and clinicalMeasurementId
        // stay unset, and the first read of either throws.
        arguments?.let {
            userClinicalMeasurement =
                Gson().fromJson(it.getString(ARG_CLINICAL_MEASUREMENT), UserClinicalMeasurementModel::class.java)
            clinicalMeasurementId = userClinicalMeasurement.clinicalMeasurementId ?: ""
            addNewOne = it.getBoolean(ARG_ADD_NEW_ONE)
        }

        // Obtained with this fragment as owner, so results loaded here are not shared with the
        // activity's other fragments.
        clinicalMeasurementViewModel = ViewModelProviders.of(this, viewModelFactory)
                .get(ClinicalMeasurementViewModel::class.java)
        googleFitViewModel = ViewModelProviders.of(this, viewModelFactory)
            .get(GoogleFitViewModel::class.java)
        userViewModel = ViewModelProviders.of(this, viewModelFactory)
            .get(UserViewModel::class.java)

        // Registers an empty observer tied to the fragment's lifecycle; onActivityResult later
        // reads this LiveData's current value for the user ID.
        userViewModel.getUserWithBehavior()?.observe(this) { }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val fragmentLayout = inflater.inflate(R.layout.fragment_user_clinical_results_list, container, false)
        progressBar = fragmentLayout.findViewById(R.id.progressBar)
        measurementResultsRV = fragmentLayout.findViewById(R.id.measurementResultsRV)
        horizontalProgressBar = fragmentLayout.findViewById(R.id.horizontalProgressBar)
        emptyMessageContainer = fragmentLayout.findViewById(R.id.emptyMessageContainer)
        userMeasurementsBarChart = fragmentLayout.findViewById(R.id.userMeasurementsBarChart)
        spinnerContainer = fragmentLayout.findViewById<CardView>(R.id.spinnerContainer)
        childMeasurementSpinner = fragmentLayout.findViewById(R.id.childMeasurementSpinner)
        goalStatusTv = fragmentLayout.findViewById(R.id.goalStatusTv)
        goalSettingBtn = fragmentLayout.findViewById(R.id.goalSettingBtn)


        measurementResultsRV.layoutManager = LinearLayoutManager(context)

        fragmentLayout.findViewById<Button>(R.id.addRecordBtn).setOnClickListener {
            startMeasurementActivity()
        }

        goalSettingBtn.setOnClickListener {
            onGoalSettingClick()
        }

        // Initial loading state: the full-screen spinner shows, and the list is invisible rather
        // than gone, so it keeps its layout space until the first response.
        progressBar.toVisibleVisibility()
        measurementResultsRV.toInvisibleVisibility()
        horizontalProgressBar.toGoneVisibility()
        emptyMessageContainer.toGoneVisibility()

        // Starts before the first fetch completes; whether the survey path is taken depends on
        // isSurvey from the arguments.
        if (addNewOne) {
            startMeasurementActivity()
        }

        GraphUtils.setupBarChart(userMeasurementsBarChart, 10, true)

        // Tied to viewLifecycleOwner so a recreated view does not stack observers on the same
        // LiveData.
        clinicalMeasurementViewModel.clinicalResults().observe(viewLifecycleOwner) { userClinicalMeasurementModelApiResponse ->
            onUserClinicalMeasurements(userClinicalMeasurementModelApiResponse)
        }

        // Resetting here makes a recreated view reload from the first page, even if the fragment
        // instance kept a higher page count.
        currentPage = 0
        retriveUserMeasurements()

        return fragmentLayout
    }

    /**
     * Fetches the current page, first running a Google Fit sync when this measurement ID has a
     * stored permission.
     */
    private fun retriveUserMeasurements() {
        // Null when the measurement maps to no Google Fit data type, which skips the permission
        // check below.
        val gfitIdentifier = userClinicalMeasurement.clinicalMeasurement?.getGfitIdentifier(false)
        val fitnessOptions = FitnessOptions.builder()
        if (gfitIdentifier != null) {
            fitnessOptions.addDataType(gfitIdentifier, FitnessOptions.ACCESS_READ)
            fitnessOptions.addDataType(gfitIdentifier, FitnessOptions.ACCESS_WRITE)
        }
        // If the signed-in account already has read and write access for this data type but the
        // ViewModel holds no permission record for the ID, the record is added so the sync branch
        // below runs.
        if (gfitIdentifier != null && GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(requireContext()), fitnessOptions.build())
            && !googleFitViewModel.hasPermission(userClinicalMeasurement.clinicalMeasurementId ?: "")) {
            // Shouldn't happen unless we are updating from an old app version
            Timber.d("Updating from old app version, adding and syncing measurement")
            googleFitViewModel.addPermission(userClinicalMeasurement.clinicalMeasurementId ?: "")
        }

        // The fetch waits for the sync LiveData to emit, so the results include freshly synced
        // values; each emission of that LiveData triggers another fetch of the current page.
        if (googleFitViewModel.hasPermission(this.clinicalMeasurementId)) {
            Timber.d("Resynching measurement")
            googleFitViewModel.syncMeasurement(requireActivity(), this.clinicalMeasurementId, false).observe(viewLifecycleOwner) {
                clinicalMeasurementViewModel.getClinicalResults(clinicalMeasurementId, RESULTS_PER_PAGE, currentPage)
            }
        } else {
            clinicalMeasurementViewModel.getClinicalResults(this.clinicalMeasurementId, RESULTS_PER_PAGE, currentPage)
        }
    }

    /**
     * Injection must happen before onCreate uses viewModelFactory; the cast makes an
     * OnGoalSettingListener host a requirement.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val application = requireActivity().application as TalveNoApplication
        application.appComponent.inject(this)

        try {
            // A host that does not implement the interface fails here at once, with the context
            // named in the message.
            goalSettingListener = context as OnGoalSettingListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must OnGoalSettingListener")
        }
    }

    /**
     * Single handler for every results response: first page, later page, or reload after an add or
     * delete.
     */
    private fun onUserClinicalMeasurements(
        results: ApiResponse<UserClinicalMeasurementModel>
    ) {
        // Every loading indicator and the pager lock are cleared before the outcome is checked, so
        // a failed request does not block the next page request.
        progressBar.toInvisibleVisibility()
        measurementResultsRV.toVisibleVisibility()
        horizontalProgressBar.toGoneVisibility()
        requestingNewPage = false
        hideLoading()

        if (results.isSuccess) {
            if (currentPage == 0) { //Load data only if first page (latest results for the measurement)
                // Keeps the latest server copy, so goal setting and the add-record flow use
                // current values.
                results.data?.let {
                    userClinicalMeasurement = it
                }

                // A non-survey parent shows its first child by default, matching spinner position
                // 0; a survey parent, a parent without children, or null data shows the parent
                // itself.
                val currentMeasurement = if (results.data != null && results.data!!.hasChildMeasurements() && !results.data!!.isSurvey)
                    results.data!!.childUserClinicalMeasurements?.firstOrNull() else results.data

                // Rows are matched by result ID and redrawn only when equals reports that their
                // contents changed.
                val diffCallback = object : DiffUtil.ItemCallback<ClinicalResultModel>() {
                    override fun areItemsTheSame(oldItem: ClinicalResultModel, newItem: ClinicalResultModel): Boolean =
                        oldItem.clinicalResultId == newItem.clinicalResultId

                    override fun areContentsTheSame(oldItem: ClinicalResultModel, newItem: ClinicalResultModel): Boolean =
                        oldItem == newItem
                }

                // A new adapter is built for each page-0 response, dropping any pages loaded
                // before; precision falls back to 2 when the measurement has none.
                val adapter = UserClinicalresultsRVAdapter(
                    diffCallback,
                    currentMeasurement?.displayUnit,
                        currentMeasurement?.clinicalMeasurement?.molarMass,
                    true,
                    RESULTS_PER_PAGE,
                    requireContext(),
                        currentMeasurement?.defaultPrecision ?: 2
                )

                // Opens the detail dialog with the unit and molar mass of the measurement that was
                // current when this adapter was built.
                adapter.onUserClinicalResultClickListener = (object : OnUserClinicalResultClickListener {
                    override fun onUserClinicalResultClick(clinicalResultModel: ClinicalResultModel) {
                        showDetailDialog(currentMeasurement, clinicalResultModel)
                    }
                })

                adapter.onNeedMoreClinicalResultsListener = (object : OnNeedMoreClinicalResultsListener {
                    override fun onNeedMoreClinicalResults() {
                        Timber.w("Need more results!!!!")
                        // Keeps repeated callbacks from sending the same page request twice; the
                        // flag is cleared when the response reaches onUserClinicalMeasurements.
                        if (!requestingNewPage) {
                            requestingNewPage = true
                            // currentPage already points at the next page, because it was
                            // incremented after the previous response.
                            clinicalMeasurementViewModel.getClinicalResults(
                                clinicalMeasurementId,
                                RESULTS_PER_PAGE,
                                currentPage
                            )
                        }
                    }
                })

                measurementResultsRV.adapter = adapter

                // A null measurement, or one without results, gives an empty list, which goes with
                // the empty state set below.
                adapter.submitList(currentMeasurement?.clinicalMeasurement?.clinicalResults ?: emptyList())
                // The spinner shows for any parent with children, survey or not; for surveys,
                // setupChildSpinner also lists the parent itself as the first entry.
                if (results.data != null && results.data!!.hasChildMeasurements()) {
                    spinnerContainer.toVisibleVisibility()
                    setupChildSpinner(results.data)
                } else {
                    spinnerContainer.toGoneVisibility()
                }

                // The empty state hides the header, the chart and the goal text together; the else
                // branch restores them and redraws the chart with animation.
                if (currentMeasurement == null || !currentMeasurement.hasResults()) {
                    requireView().findViewById<LinearLayout>(R.id.listViewHeader).toGoneVisibility()
                    emptyMessageContainer.toVisibleVisibility()
                    requireView().findViewById<LinearLayout>(R.id.barChartContainer).toGoneVisibility()
                    userMeasurementsBarChart.toGoneVisibility()
                    goalStatusTv.toGoneVisibility()
                } else {
                    requireView().findViewById<LinearLayout>(R.id.listViewHeader).toVisibleVisibility()
                    emptyMessageContainer.toGoneVisibility()
                    requireView().findViewById<LinearLayout>(R.id.barChartContainer).toVisibleVisibility()
                    userMeasurementsBarChart.toVisibleVisibility()
                    setChartData(
                        currentMeasurement.clinicalMeasurement?.clinicalResults
                            ?: emptyList(), currentMeasurement.displayUnit, currentMeasurement.clinicalMeasurement?.molarMass, true
                    )

                    requireView().findViewById<TextView>(R.id.measurementUnitTv)
                        .text = currentMeasurement.displayUnit ?: ""

                    // A null difference hides the status text; otherwise the difference is
                    // formatted to two decimals (3.456 becomes 3.46) and inserted with the goal
                    // value into the goal_difference string, which is parsed as HTML.
                    val goalDifference = currentMeasurement.getGoalDifference()
                    if (goalDifference != null) {
                        goalStatusTv.toVisibleVisibility()
                        goalStatusTv.text = HtmlCompat.fromHtml( getString(
                            R.string.goal_difference, String.format("%.2f", goalDifference),
                            currentMeasurement.userGoalValueInStringFormat
                        ), HtmlCompat.FROM_HTML_MODE_LEGACY)
                    } else {
                        goalStatusTv.toGoneVisibility()
                    }

                    // GRAPH GOAL LINE
                    GraphUtils.removeGoalLines(userMeasurementsBarChart)
                    // Old goal lines are removed first so a redraw never stacks them; the new line
                    // also gets the largest result converted to the display unit, or 0 when that
                    // is unavailable.
                    currentMeasurement.getUserGoalValue()?.let {
                        Timber.d("Setting the goal line")
                        val maxValueResult = currentMeasurement.clinicalMeasurement?.getMaxValueResult(currentMeasurement.displayUnit) ?: 0f
                        GraphUtils.setGoalLine(userMeasurementsBarChart, it, maxValueResult, ResourcesCompat.getColor(requireContext().resources, R.color.pink, null))
                    } ?: run { GraphUtils.removeGoalLines(userMeasurementsBarChart) }
                }

            } else { // Subsequent pages retrieved
                // Later pages only notify the existing adapter and redraw the chart; the list UI
                // is not rebuilt.
                onNewResults(results)
            }
            // Incremented only on success, so a failed page is requested again with the same
            // index.
            currentPage++


        } else {
            // On failure currentPage and the shown list stay as they were, and the server message
            // is shown.
            showMessage(getString(R.string.sorry), results.message)
        }
    }

    /**
     * Handles pages after the first, so the adapter installed by the page-0 response is expected
     * to be present.
     */
    private fun onNewResults(
        results: ApiResponse<UserClinicalMeasurementModel>
    ) {
        if (results.isSuccess) {
            // The adapter is told that new results arrived rather than being given a new list.
            val newResults = (measurementResultsRV.adapter as UserClinicalresultsRVAdapter)
            newResults.notifyNewResults()
            // The chart is redrawn without animation, and only for measurements without children.
            if (results.data != null && !results.data!!.hasChildMeasurements()) {
                setChartData(
                    results.data?.clinicalMeasurement?.clinicalResults ?: emptyList(),
                    results.data?.displayUnit,
                    results.data?.clinicalMeasurement?.molarMass,
                    false
                )
            }
        }
    }

    /**
     * Shows a result's details; the dialog's negative button leads to a second, destructive
     * confirmation before anything is deleted.
     */
    private fun showDetailDialog(
        currentMeasurement: UserClinicalMeasurementModel?,
        clinicalResultModel: ClinicalResultModel
    ) {
        AnalyticsHelper.trackEvent(AnalyticsEvents.VIEW_RECORD_DETAIL)
        // The value is converted with the measurement's unit and molar mass; the non-null
        // assertion throws if getUserValue returns null.
        val measurementResultDetailDialogFragment =
            MeasurementResultDetailDialogFragment.newInstance(
                currentMeasurement?.clinicalMeasurement?.name ?: "",
                clinicalResultModel.getUserValue(currentMeasurement?.displayUnit, currentMeasurement?.clinicalMeasurement?.molarMass)!!,
                currentMeasurement?.displayUnit,
                clinicalResultModel.measuredAt.toStringFormat("hh:mm a dd MMM yyyy"),
                clinicalResultModel.sourceString,
                clinicalResultModel.notes
            )
        measurementResultDetailDialogFragment.setConfirmationListener(object :
            ResultConfirmationListener {
            override fun onPositiveClick() {
                AnalyticsHelper.trackEvent(AnalyticsEvents.OK)
            }

            override fun onNegativeClick() {
                // Deletion happens only on this dialog's positive button; cancelling leaves the
                // result in place.
                val confirmationDialogFragment = ConfirmationDialogFragment.newDangerInstance(
                    getString(R.string.delete_record_question),
                    getString(R.string.sure_cannot_undone),
                    getString(R.string.delete),
                    getString(R.string.cancel)
                )
                confirmationDialogFragment.setConfirmationListener(object : ConfirmationListener {
                    override fun onPositiveClick() {
                        deleteClinicalResult(clinicalResultModel)
                    }

                    override fun onNegativeClick() {
                    }
                })
                showDialog(confirmationDialogFragment)
            }
        })
        showDialog(measurementResultDetailDialogFragment)
    }

    /**
     * Public, and also called by the spinner: it redraws the list, unit label, chart, goal text
     * and goal line for the chosen child. A null child clears the list and chart and hides the
     * goal text.
     */
    fun switchChildMeasurement(newChildMeasurement: UserClinicalMeasurementModel?) {
        AnalyticsHelper.trackEvent(AnalyticsEvents.CHANGE_MEASUREMENT_HISTORY)
        (measurementResultsRV.adapter as UserClinicalresultsRVAdapter)
            .submitList(newChildMeasurement?.clinicalMeasurement?.clinicalResults ?: emptyList())
        requireView().findViewById<TextView>(R.id.measurementUnitTv)
            .text = newChildMeasurement?.displayUnit ?: ""
        setChartData(
            newChildMeasurement?.clinicalMeasurement?.clinicalResults ?: emptyList(), newChildMeasurement?.displayUnit, newChildMeasurement?.clinicalMeasurement?.molarMass,
            true
        )

        val goalDifference = newChildMeasurement?.getGoalDifference()
        if (newChildMeasurement != null && goalDifference != null) {
            goalStatusTv.toVisibleVisibility()
            goalStatusTv.text = HtmlCompat.fromHtml(getString(
                R.string.goal_difference, String.format("%.2f", goalDifference),
                newChildMeasurement.userGoalValueInStringFormat
            ), HtmlCompat.FROM_HTML_MODE_LEGACY)
        } else {
            goalStatusTv.toGoneVisibility()
        }

        // GRAPH GOAL LINE
        GraphUtils.removeGoalLines(userMeasurementsBarChart)
        newChildMeasurement?.getUserGoalValue()?.let {
            val maxValueResult = newChildMeasurement.clinicalMeasurement?.getMaxValueResult(newChildMeasurement.displayUnit) ?: 0f
            GraphUtils.setGoalLine(userMeasurementsBarChart, it, maxValueResult, ResourcesCompat.getColor(requireContext().resources, R.color.pink, null))
        } ?: run { GraphUtils.removeGoalLines(userMeasurementsBarChart) }
    }

    /**
     * Builds the spinner so each position maps back to a measurement. For surveys the root is at 0
     * and child k at k+1; otherwise child k is at k. For example, a survey with children A and B
     * lists root, A, B, and position 2 selects B.
     */
    private fun setupChildSpinner(userMeasurement: UserClinicalMeasurementModel?) {
        //If survey, we add the root question as well
        val names = if (userMeasurement != null && userMeasurement.isSurvey) {
            arrayListOf(userMeasurement.clinicalMeasurement?.name).apply {
                addAll(userMeasurement.childUserClinicalMeasurements?.map { it.clinicalMeasurement?.name } ?: emptyList())
            }
        } else userMeasurement?.childUserClinicalMeasurements?.map { it.clinicalMeasurement?.name }

        val adapter = ArrayAdapter(
            requireContext(),
            R.layout.simple_spinner_dropdown_item,
            names ?: emptyList()
        )
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item)
        childMeasurementSpinner.adapter = adapter
        // getOrNull turns an out-of-range position into null, which switchChildMeasurement treats
        // as an empty selection.
        childMeasurementSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // For surveys the first entry is the root measurement itself
                val selectedMeasurement = if (userMeasurement?.isSurvey == true) {
                    if (position == 0) userMeasurement
                    else userMeasurement.childUserClinicalMeasurements?.getOrNull(position - 1)
                } else userMeasurement?.childUserClinicalMeasurements?.getOrNull(position)
                switchChildMeasurement(selectedMeasurement)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    /**
     * Surveys first load the measurement definition and then open the survey screen; other
     * measurements open the entry screen directly, and that result returns to onActivityResult
     * under ACTIVITY_CODE_CM.
     */
    private fun startMeasurementActivity() {
        AnalyticsHelper.trackEvent(AnalyticsEvents.ADD_RECORD, mapOf(Pair(AnalyticsProperty.LOCATION, "history")))
        if (userClinicalMeasurement.isSurvey) {
            // Hidden again in startMeasurementSurvey when the definition arrives.
            showLoading()

            clinicalMeasurementViewModel.getClinicalMeasurement(clinicalMeasurementId)?.observe(viewLifecycleOwner) { response ->
                startMeasurementSurvey(response)
            }
        } else {
            val measurementIntent = Intent(requireContext(), MeasurementActivity::class.java)
            measurementIntent.putExtra("extraMeasurementName", "")
            measurementIntent.putExtra("extraMeasurementId", clinicalMeasurementId)
            startActivityForResult(measurementIntent, ACTIVITY_CODE_CM)
        }
    }

    /**
     * Turns the measurement definition into a one-step survey and starts SurveyActivity with it
     * serialized as JSON. The step holds the root question alone when there is one, otherwise each
     * child's question. Any question with a non-empty options list is switched to OPTIONS type
     * first, which changes the response data itself. On failure only the loader is hidden.
     */
    private fun startMeasurementSurvey(clinicalMeasurementResponse: ApiResponse<ClinicalMeasurementModel>) {
        Timber.d("CLINICAL MEASUREMENT: " + Gson().toJson(clinicalMeasurementResponse))
        hideLoading()
        if (clinicalMeasurementResponse.responseStatus == ResponseStatus.SUCCESS) {
            val questionsList = if (clinicalMeasurementResponse.data?.question != null) {
                Timber.d("Adding root question")
                if (clinicalMeasurementResponse.data?.question?.options != null && clinicalMeasurementResponse.data?.question?.options!!.isNotEmpty()) {
                    clinicalMeasurementResponse.data?.question?.type = SurveyQuestionType.OPTIONS
                }
                // When a root question exists it is the only question, even if children exist.
                listOf(clinicalMeasurementResponse.data?.question!!)
            }
            else {
                // Children without a question are dropped; null data or null children give the
                // step a null list.
                clinicalMeasurementResponse.data?.childClinicalMeasurements?.filter { it.question != null }
                    ?.map {
                        if (it.question?.options != null && it.question!!.options!!.isNotEmpty())
                            it.question?.type = SurveyQuestionType.OPTIONS
                        it.question!!
                    }
            }
            val surveyStep = SurveyStep(
                "surveyStepId",
                "",
                questionsList
            )

            // Create survey
            val survey = SurveyModel("surveyId", "", "", listOf(surveyStep))
            val intent = Intent(context, SurveyActivity::class.java)
            intent.putExtra("argSurveyTask", Gson().toJson(survey))
            startActivityForResult(intent, ACTIVITY_CODE_SURVEY)
        }
    }

    /**
     * Only RESULT_OK outcomes for the two request codes are handled; every call still reaches
     * super at the end.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == ACTIVITY_CODE_CM && resultCode == Activity.RESULT_OK) {
            horizontalProgressBar.toVisibleVisibility()
            // Reloads from the first page, with the pager locked until the response arrives.
            currentPage = 0
            requestingNewPage = true
            clinicalMeasurementViewModel.getClinicalResults(clinicalMeasurementId, RESULTS_PER_PAGE, currentPage)

            // Hand the new clinicalResultId over to the synchronizer service
            data?.getStringExtra("extraResultId")?.let{ cmResultId ->
                Timber.w("cmResult available " + cmResultId)
                // From Android O on, a service started outside the foreground must be started with
                // startForegroundService, so the API level picks the call.
                val msIntent = Intent(getContext(), MeasurementSynchronizerService::class.java)
                msIntent.putExtra("extraClinicalResultId", cmResultId)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    getContext()?.startForegroundService(msIntent)
                } else {
                    getContext()?.startService(msIntent)
                }
            }

        } else if (requestCode == ACTIVITY_CODE_SURVEY && resultCode == Activity.RESULT_OK) {
            Timber.d("RESULT OK SURVEY")
            // Survey answers come back as a parcelable TaskResult under argSurveyResult.
            val result = data?.extras?.getParcelable<TaskResult>("argSurveyResult")

            Timber.w("The task results are:")
            result?.results?.forEach {
                Timber.w("Printing some step result row")
                it.results.forEach { nextResult ->
                    Timber.w("Question Result is: " + nextResult)
                }
            }

            (clinicalMeasurementViewModel.getClinicalMeasurement(""))?.value?.data?.let {
                // This block runs only when that LiveData currently holds a measurement
                // definition; otherwise no answers are submitted.
                Timber.d("CLINICAL MEASUREMENT: " + it)
                // Maps the step results onto the definition's questions to build the answers that
                // are submitted.
                val userClinicalAnswers = ResearchStackHelper.measurementSurveyResponse(it, result?.results)
                val gson = GsonBuilder().setPrettyPrinting().create()
                Timber.d("Survey questions: " + gson.toJson(it))
                Timber.d("Survey responses: " + gson.toJson(userClinicalAnswers))

                showLoading()

                // Falls back to the literal "me" when no user has been loaded.
                val userId = userViewModel.getUserWithBehavior()?.value?.data?.userId ?: "me"
                // The result is observed with the fragment itself as owner, not the view
                // lifecycle, and handled in onClinicalResultSubmitted.
                clinicalMeasurementViewModel.addClinicalResult(
                    it.clinicalMeasurementId!!,
                    userId,
                    null,
                    userClinicalAnswers,
                    Date(),
                    null, null, it.molarMass)
                        .observe(this, ::onClinicalResultSubmitted)
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * On success reloads the first page, as after a manual add; on failure shows the server
     * message.
     */
    private fun onClinicalResultSubmitted(resultsResponse: ApiResponse<ClinicalResultModel>) {
        hideLoading()
        if (resultsResponse.responseStatus == ResponseStatus.SUCCESS) {
            horizontalProgressBar.toVisibleVisibility()
            currentPage = 0
            requestingNewPage = true
            clinicalMeasurementViewModel.getClinicalResults(
                clinicalMeasurementId,
                RESULTS_PER_PAGE,
                currentPage
            )
        } else {
            showMessage(getString(R.string.sorry), resultsResponse.message)
        }
    }

    /**
     * Deletes by the parent result ID when one is set, otherwise by the result's own ID, then
     * reloads page 0 whatever the response status.
     */
    fun deleteClinicalResult(clinicalResultModel: ClinicalResultModel) {
        showLoading()
        clinicalMeasurementViewModel.deleteClinicalResult(
            clinicalResultModel.parentClinicalResultId ?: clinicalResultModel.clinicalResultId
        ).observe(this) {
            currentPage = 0
            requestingNewPage = true
            clinicalMeasurementViewModel.getClinicalResults(
                clinicalMeasurementId,
                RESULTS_PER_PAGE,
                currentPage
            )
        }
    }

    /**
     * Draws the results as bars, reading the list back to front so its last element is bar 0 and
     * its first is the rightmost bar. For [c, b, a], a is at x=0 and c at x=2. Values that cannot
     * be converted count as 0.
     */
    private fun setChartData(measurementResults: List<ClinicalResultModel>, measurementUnit: String?, molarMass: Float?, withAnimation: Boolean) {
        val values = ArrayList<BarEntry>()
        val datesArray = ArrayList<String>()
        val size = measurementResults.size
        var averageMeasurement = 0f
        for (i in 0 until size) {
            // The sum is only logged; with an empty list the division in the log gives NaN.
            averageMeasurement += measurementResults[size - 1 - i].getUserValue(measurementUnit, molarMass) ?: 0f
            values.add(BarEntry(i.toFloat(), measurementResults[size - 1 - i].getUserValue(measurementUnit, molarMass) ?: 0f))
            datesArray.add(
                measurementResults[size - 1 - i].measuredAt.toStringFormat(
                    "dd MMM"
                )
            )
        }
        Timber.d("Average measurement: " + averageMeasurement / size)
        val set1: BarDataSet

        set1 = BarDataSet(values, "")
        set1.setValueTextSize(12f)
        set1.barShadowColor = resources.getColor(R.color.transparent)
        set1.color = resources.getColor(R.color.colorPrimary)
        set1.valueTextColor = resources.getColor(R.color.darkGray)
        set1.highLightColor = resources.getColor(R.color.gold)
        set1.highLightAlpha = 255
        // Bar labels show two decimals, so 72.456 shows as 72.46.
        set1.setValueFormatter { value, _, _, _ ->
            String.format("%.2f", value)
        }

        //Add transparent bars on the right side of real data
        //Find min value to add as the height of transparent bars
        val minValueResult = measurementResults.minByOrNull { it.getUserValue(measurementUnit, molarMass) ?: 0f }
        // Invisible padding bars fill x positions from size up to 5 at the smallest real value, so
        // fewer than six results still fill the chart width. With 4 results, padding sits at x=4
        // and x=5; with six or more, none is added.
        val minValue = minValueResult?.getUserValue(measurementUnit, molarMass) ?: 0f
        val valuesTransparent = ArrayList<BarEntry>()
        for (i in size until 6) {
            valuesTransparent.add(BarEntry(i.toFloat(), minValue))
        }
        val set2 = BarDataSet(valuesTransparent, "")
        set2.barShadowColor = resources.getColor(android.R.color.transparent)
        set2.color = resources.getColor(android.R.color.transparent)
        set2.highLightAlpha = 0
        set2.setValueFormatter { _, _, _, _ ->
            ""
        }

        val data = BarData(set1, set2)
        // Only real bars get date labels; padding bars and positions outside the data get an empty
        // string.
        userMeasurementsBarChart.xAxis.setValueFormatter { value: Float, _: AxisBase? ->
            if (value.toInt() >= 0 && value.toInt() < measurementResults.size) {
                datesArray[value.toInt()]
            } else {
                ""
            }
        }
        userMeasurementsBarChart.setData(data)
        userMeasurementsBarChart.invalidate()

        /*
        If there are more results than visible, move to the right (the newest dates are shown on the right)
         */
        if (size > 6) {
            // With animation the view scrolls to the newest bar; otherwise it scrolls to x =
            // min(8, size-1), for example 8 when 20 results are loaded.
            if (withAnimation) {
                userMeasurementsBarChart.moveViewToAnimated((size - 1).toFloat(), 0f, userMeasurementsBarChart.axisLeft.axisDependency, 1000L)
            } else {
                userMeasurementsBarChart.moveViewToAnimated(maxOf(minOf(8, size - 1), 0).toFloat(), 0f, userMeasurementsBarChart.axisLeft.axisDependency, 300L)
            }
        }

        // At most six and at least three x units are visible at once, matching the six padded
        // slots above.
        userMeasurementsBarChart.setVisibleXRangeMaximum(6f)
        userMeasurementsBarChart.setVisibleXRangeMinimum(3f)

        if (withAnimation) {
            userMeasurementsBarChart.animateX(300)
            userMeasurementsBarChart.animateY(1000)
        }

        userMeasurementsBarChart.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            override fun onValueSelected(e: Entry?, h: Highlight?) {
            }

            override fun onNothingSelected() {
            }
        })
    }

    /**
     * Public way to force a reload of the first page; it shows the thin progress bar and locks the
     * pager until the response arrives.
     */
    fun updateUserMeasurement() {
        horizontalProgressBar.toVisibleVisibility()
        currentPage = 0
        requestingNewPage = true
        clinicalMeasurementViewModel.getClinicalResults(
            this.clinicalMeasurementId,
            RESULTS_PER_PAGE,
            currentPage
        )
    }

    /**
     * Copies the user measurement's ID, raw goal value and display unit onto the nested definition
     * before handing the measurement to the host. Nothing is copied when the definition is null,
     * but the host is still called.
     */
    private fun onGoalSettingClick() {
        userClinicalMeasurement.clinicalMeasurement?.let {
            it.userClinicalMeasurementId = userClinicalMeasurement.userClinicalMeasurementId
            it.goalSetting = userClinicalMeasurement.rawGoalValue
            it.measurementUnit = MeasurementUnit(null, userClinicalMeasurement.displayUnit)
        }
        goalSettingListener?.onGoalSettingClick(userClinicalMeasurement)
    }

    companion object {

        /**
         * Serializes the measurement to JSON in the arguments Bundle, which onCreate parses back,
         * so the fragment can be rebuilt from its arguments alone.
         */
        @JvmStatic
        fun newInstance(userClinicalMeasurementModel: UserClinicalMeasurementModel, addNewOne: Boolean) =
            UserClinicalResultsListFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_CLINICAL_MEASUREMENT, Gson().toJson(userClinicalMeasurementModel))
                    putBoolean(ARG_ADD_NEW_ONE, addNewOne)
                }
            }
    }
}

private const val MAX_MEASUREMENT_RESULTS = 10
private const val REQUEST_CODE_MEASUREMENT = 401
private const val REQUEST_CODE_SURVEY = 402
