/*
 * Shows one clinical measurement in a bottom sheet with its latest value, source and date, goal
 * status and a bar chart of recent results, and hands four action buttons to an optional listener.
 * `newInstance` puts the model in the arguments as JSON. `onAttach` injects the view-model
 * factory, which `onCreate` then needs to decode the model and get both view models.
 * `onCreateView` binds the views and picks a loading path from Google Fit permissions; the result
 * goes through `onUserClinicalResults`, which renders the measurement directly or through a
 * spinner of child measurements. Each button notifies the listener, then closes the sheet.
 */
package com.talveno.android.feature.customviews

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.FrameLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.facebook.shimmer.ShimmerFrameLayout
import com.github.mikephil.charting.charts.BarChart
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.UserClinicalMeasurementModel
import com.talveno.android.feature.health.hub.measurements.GoogleFitViewModel
import com.talveno.android.feature.today.tasks.measurement.ClinicalMeasurementViewModel
import com.talveno.android.utils.GraphUtils
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toStringFormat
import com.talveno.android.utils.toVisibleVisibility

import javax.inject.Inject

import timber.log.Timber

/**
 * Nothing can cancel the sheet from outside, so a button press is the only way it closes.
 */
class MeasurementResultTaskDialogFragment : BottomSheetDialogFragment() {
    companion object {

        @JvmStatic
        fun newInstance(userClinicalMeasurementModel: UserClinicalMeasurementModel) =
                MeasurementResultTaskDialogFragment().apply {
                    arguments = Bundle().apply {
                        // The key must match the one read in `onCreate`; the whole model travels
                        // as one JSON string rather than as separate fields.
                        putString("argMeasurementName", Gson().toJson(userClinicalMeasurementModel))
                    }
                }
    }

    /**
     * A property setter is named `setOnMeasurementTaskActionConfirmationListener` on the JVM,
     * which would clash with the explicit function below; renaming the setter lets both exist.
     */
    @set:JvmName("assignOnMeasurementTaskActionConfirmationListener")
    var onMeasurementTaskActionConfirmationListener: OnMeasurementTaskActionConfirmationListener? =
            null
    fun setOnMeasurementTaskActionConfirmationListener(listener: OnMeasurementTaskActionConfirmationListener?) {
        onMeasurementTaskActionConfirmationListener = listener
    }
    /**
     * Filled from the arguments in `onCreate`. It stays null if no arguments were given, which is
     * why later reads use safe calls and fall back to an empty id.
     */
    private var userClinicalMeasurement: UserClinicalMeasurementModel? = null

    /**
     * `onAttach` sets this, and the fragment lifecycle calls `onAttach` before `onCreate`, where
     * the factory is first used.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelFactory
    lateinit var clinicalMeasurementViewModel: ClinicalMeasurementViewModel
    lateinit var googleFitViewModel: GoogleFitViewModel


    private lateinit var measurementNameTv: TextView
    private lateinit var spinnerContainer: ViewGroup
    private lateinit var childMeasurementSpinner: Spinner
    private lateinit var measurementDateAndSourceTv: TextView
    private lateinit var lastMeasurementValueTv: TextView
    private lateinit var measurementUnitTv: TextView
    private lateinit var chartShimmer: ShimmerFrameLayout
    private lateinit var userMeasurementsBarChart: BarChart
    private lateinit var goalStatusTv: TextView
    private lateinit var noDataTv: TextView
    private lateinit var addRecordBtn: Button
    private lateinit var markCompleteBtn: Button
    private lateinit var viewMeasurementBtn: Button
    private lateinit var cancelBtn: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            val jsonObject = it.getString("argMeasurementName")
            userClinicalMeasurement = Gson().fromJson(
                    jsonObject,
                    UserClinicalMeasurementModel::class.java
            )
        }
        // Both view models are scoped to this fragment, so they are shared only within this sheet.
        clinicalMeasurementViewModel =
                ViewModelProviders.of(this, viewModelFactory).get(
                        ClinicalMeasurementViewModel::class.java
                )
        googleFitViewModel =
                ViewModelProviders.of(this, viewModelFactory).get(
                        GoogleFitViewModel::class.java
                )
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(
                R.layout.fragment_measurement_result_task_dialog,
                container,
                false
        )

        // `DialogFragment` creates its dialog before `onCreateView`, so the dialog calls inside
        // act on a real dialog here; the safe calls only guard against it being absent.
        configurateDialog()
        setupViews(rootView)

        return rootView
    }

    private fun configurateDialog() {
        // Turning off cancelling on both the fragment and the dialog stops back presses and
        // outside touches from closing the sheet, leaving the buttons as the only exit.
        setCancelable(false)

        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A transparent window lets the inflated layout provide the only visible background.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The sheet's container is only available once the dialog is shown, so it is forced to
        // expanded here instead of opening at peek height.
        dialog?.setOnShowListener {
            val bottomSheet =
                    dialog?.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout?
            bottomSheet?.let { BottomSheetBehavior.from(it).state = BottomSheetBehavior.STATE_EXPANDED }
        }
    }

    private fun setupViews(rootView: View) {

        measurementNameTv = rootView.findViewById(R.id.measurementNameTv)
        spinnerContainer = rootView.findViewById(R.id.spinnerContainer)
        childMeasurementSpinner = rootView.findViewById(R.id.childMeasurementSpinner)
        measurementDateAndSourceTv = rootView.findViewById(R.id.measurementDateAndSourceTv)
        lastMeasurementValueTv = rootView.findViewById(R.id.lastMeasurementValueTv)
        measurementUnitTv = rootView.findViewById(R.id.measurementUnitTv)
        chartShimmer = rootView.findViewById(R.id.chartShimmer)
        userMeasurementsBarChart = rootView.findViewById(R.id.userMeasurementsBarChart)
        goalStatusTv = rootView.findViewById(R.id.goalStatusTv)
        noDataTv = rootView.findViewById(R.id.noDataTv)

        addRecordBtn = rootView.findViewById(R.id.addRecordBtn)
        markCompleteBtn = rootView.findViewById(R.id.markCompleteBtn)
        viewMeasurementBtn = rootView.findViewById(R.id.viewMeasurementBtn)
        cancelBtn = rootView.findViewById(R.id.cancelBtn)

        // All four buttons share one handler, which tells them apart by view identity.
        addRecordBtn.setOnClickListener {
            onActionButtonClick(it)
        }
        markCompleteBtn.setOnClickListener {
            onActionButtonClick(it)
        }
        viewMeasurementBtn.setOnClickListener {
            onActionButtonClick(it)
        }
        cancelBtn.setOnClickListener {
            onActionButtonClick(it)
        }

        // The count 5 also appears in each results fetch below, in `getBarGraphResultData` and in
        // `setChartData`.
        GraphUtils.setupBarChart(userMeasurementsBarChart, 5)
        measurementNameTv.text = userClinicalMeasurement?.clinicalMeasurement?.name

        // Null means the measurement has no Fit data type. The options below then stay empty, and
        // the first branch loads results without touching Fit.
        val gfitIdentifier = userClinicalMeasurement?.clinicalMeasurement
                ?.getGfitIdentifier(false)

        // These read and write options exist only for the permission check that follows.
        FitnessOptions.builder()
                .apply {
                    gfitIdentifier?.let { addDataType(gfitIdentifier, FitnessOptions.ACCESS_READ) }
                    gfitIdentifier?.let { addDataType(gfitIdentifier, FitnessOptions.ACCESS_WRITE) }
                }.build().apply {
                    // There are three paths. With no identifier or no granted Fit permission,
                    // results are fetched directly. If Fit access is granted but the view model
                    // has no stored permission for this id, the id is recorded and a sync runs
                    // before the fetch. Otherwise results are fetched directly.
                    if (gfitIdentifier == null
                            || !GoogleSignIn.hasPermissions(
                                    GoogleSignIn.getLastSignedInAccount(
                                            requireContext()
                                    ),
                                    this
                            )
                    ) {

                        // The fetch can return null; nothing is then observed and the shimmer
                        // keeps running, because only `onUserClinicalResults` hides it.
                        clinicalMeasurementViewModel
                                .getUserClinicalMeasurement(
                                        userClinicalMeasurement?.clinicalMeasurementId ?: "",
                                        5,
                                        true
                                )
                                ?.observe(this@MeasurementResultTaskDialogFragment, Observer { userResults ->

                                    onUserClinicalResults(userResults)
                                })
                    } else {
                        // This checks the view model's own per-id record, not the account-level
                        // Google check above.
                        if (!googleFitViewModel.hasPermission(
                                        userClinicalMeasurement?.clinicalMeasurementId
                                                ?: ""
                                )
                        ) {
                            Timber.d("Updating from old app version, adding and syncing measuremnt")
                            googleFitViewModel.addPermission(
                                    userClinicalMeasurement?.clinicalMeasurementId
                                            ?: ""
                            )
                            // The fetch starts only after the sync LiveData emits, whatever the
                            // outcome, so a successful sync is reflected in the loaded results.
                            googleFitViewModel
                                    .syncMeasurement(
                                            requireActivity(),
                                            userClinicalMeasurement?.clinicalMeasurementId!!,
                                            true
                                    )
                                    .observe(this@MeasurementResultTaskDialogFragment, Observer<ApiResponse<Unit>> {
                                        clinicalMeasurementViewModel
                                                .getUserClinicalMeasurement(
                                                        userClinicalMeasurement?.clinicalMeasurementId
                                                                ?: "",
                                                        5,
                                                        true
                                                )
                                                ?.observe(
                                                        this@MeasurementResultTaskDialogFragment,
                                                        Observer { userResults ->

                                                            onUserClinicalResults(userResults)

                                                        }
                                                )
                                    })
                        } else {
                                // The id is already recorded, so this path skips the sync and
                                // loads stored results.
                                clinicalMeasurementViewModel
                                        .getUserClinicalMeasurement(
                                                userClinicalMeasurement?.clinicalMeasurementId
                                                        ?: "",
                                                5,
                                                true
                                        )
                                        ?.observe(this@MeasurementResultTaskDialogFragment, Observer { userResults ->
                                            onUserClinicalResults(userResults)

                                        })
                        }


                    }
                }
    }

    /**
     * Renders one model into the shared views. `isParent` decides whether the title is replaced:
     * the initial render passes true, while spinner selections pass false and keep the current
     * title.
     */
    private fun setupViewsForMeasurement(
            selecteUserMeasurement: UserClinicalMeasurementModel?,
            isParent: Boolean
    ) {
        if (isParent) {
            measurementNameTv.text = selecteUserMeasurement
                    ?.clinicalMeasurement?.name
        }

        // Because `apply` returns its non-null receiver, the block after `?:` runs only when the
        // model, its measurement or its last result is null. That block hides the result texts and
        // is run as an immediately invoked lambda.
        selecteUserMeasurement
                ?.clinicalMeasurement
                ?.lastResult
                ?.apply {

                    measurementDateAndSourceTv.toVisibleVisibility()
                    lastMeasurementValueTv.toVisibleVisibility()
                    measurementUnitTv.toVisibleVisibility()
                    val lastMeasurementProvider = sourceString
                    // This gives 12-hour time with an AM/PM marker, then day, short month name and
                    // four-digit year.
                    val date = measuredAt.toStringFormat(
                            "hh:mm a dd MMM yyyy"
                    )
                    // The string resource is formatted with the provider and the date, then parsed
                    // as HTML so it can carry markup.
                    measurementDateAndSourceTv.text = HtmlCompat
                            .fromHtml(
                                    getString(
                                            R.string.last_measurement_provider_and_date,
                                            lastMeasurementProvider,
                                            date
                                    ),
                                    0
                            )
                    // The shown value depends on the display unit, the measurement's molar mass
                    // and the model's default precision, so changing units changes this text.
                    lastMeasurementValueTv.text = getUserValueInStringFormat(
                            selecteUserMeasurement
                                    .displayUnit,
                            selecteUserMeasurement
                                    .clinicalMeasurement
                                    .molarMass,
                            selecteUserMeasurement
                                    .defaultPrecision
                    )
                    measurementUnitTv.text = selecteUserMeasurement.displayUnit
                    // goal status
                    selecteUserMeasurement
                            .getGoalDifference()
                            ?.let {
                                goalStatusTv.toVisibleVisibility()

                                goalStatusTv.text = HtmlCompat.fromHtml(
                                        getString(
                                                R.string.goal_difference,
                                                String.format("%.2f", it),
                                                selecteUserMeasurement.userGoalValueInStringFormat
                                        ),
                                        0
                                )
                            }
                            ?: goalStatusTv.toGoneVisibility()

                    // A goal draws a pink line, and the chart's upper bound is taken from the
                    // largest result in the display unit, or 0f if there is none. Without a goal,
                    // existing goal lines are removed so a previous selection's line does not
                    // stay.
                    selecteUserMeasurement.getUserGoalValue()?.let {

                        GraphUtils.setGoalLine(
                                userMeasurementsBarChart,
                                it,
                                selecteUserMeasurement
                                        .clinicalMeasurement
                                        .getMaxValueResult(
                                                selecteUserMeasurement
                                                        .displayUnit
                                        ) ?: 0f,
                                ResourcesCompat.getColor(context?.resources!!, R.color.pink, null)
                        )
                    } ?: GraphUtils.removeGoalLines(userMeasurementsBarChart)


                }
                ?: {
                    measurementDateAndSourceTv.toGoneVisibility()
                    lastMeasurementValueTv.toGoneVisibility()
                    measurementUnitTv.toGoneVisibility()
                    goalStatusTv.toGoneVisibility()
                }()

        // The chart is filled only when the pair's first list has entries. A null model, null data
        // or an empty list shows the no-data text instead.
        val barChartData = selecteUserMeasurement
                ?.clinicalMeasurement
                ?.getBarGraphResultData(
                        5,
                        selecteUserMeasurement.displayUnit
                )
        if (

                selecteUserMeasurement != null

                && barChartData != null
                && barChartData.first?.isNotEmpty() == true
        ) {
            noDataTv.toGoneVisibility()
            GraphUtils.setChartData(
                    userMeasurementsBarChart,
                    barChartData,
                    5,
                    selecteUserMeasurement.defaultPrecision
            )
        } else {
            noDataTv.toVisibleVisibility()
        }
    }

    /**
     * Every loading path ends here. The shimmer stops whether the call succeeded or not, and on
     * failure nothing else in the sheet changes.
     */
    private fun onUserClinicalResults(
            userResults: ApiResponse<List<UserClinicalMeasurementModel>>
    ) {
        chartShimmer.hideShimmer()

        if (userResults.isSuccess) {
            userMeasurementsBarChart.toVisibleVisibility()

            // Only the first returned model is used; any others are ignored.
            val selecteUserMeasurement = userResults
                    .data
                    ?.firstOrNull()

            // A parent with children gets the spinner; anything else, including a null result, is
            // rendered directly.
            if (

                    selecteUserMeasurement != null
                    && selecteUserMeasurement.hasChildMeasurements()
            ) {

                spinnerContainer.toVisibleVisibility()

                setupChildSpinner(selecteUserMeasurement)
            } else {
                setupViewsForMeasurement(
                        selecteUserMeasurement,
                        true
                )
            }
        }
    }

    /**
     * Builds the spinner's labels and maps each position back to a model. For a survey, position 0
     * is the parent and position n is child n − 1; otherwise position n is child n. Example:
     * survey S with children A and B gives labels [S, A, B], and position 2 resolves to index 1,
     * which is B.
     */
    private fun setupChildSpinner(
            userMeasurement: UserClinicalMeasurementModel?
    ) {
        // Surveys list the parent first, followed by their child measurements
        val selectedMeasurementName = if (
            userMeasurement != null
            && userMeasurement.isSurvey
        ) {
            arrayListOf(userMeasurement.clinicalMeasurement?.name).apply {
                userMeasurement
                        .childUserClinicalMeasurements
                        ?.map {
                            it.clinicalMeasurement?.name
                        }
                        ?.let {
                            addAll(it)
                        }
            }
        } else {
            // If the model or its child list is null, the list is null and the adapter below
            // receives an empty list.
            userMeasurement
                    ?.childUserClinicalMeasurements
                    ?.map {
                        it.clinicalMeasurement?.name
                    }
        }

        ArrayAdapter(
                requireContext(),
                R.layout.simple_spinner_dropdown_item,
                selectedMeasurementName ?: emptyList()
        ).apply {

            setDropDownViewResource(R.layout.simple_spinner_dropdown_item)
        }.apply {

            childMeasurementSpinner.adapter = this
        }

        // Spinner usually reports its initial position after layout. That re-renders item 0 with
        // `isParent` false, which leaves the title set by the explicit call below.
        childMeasurementSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val selectedUserMeasurement = if (
                    userMeasurement != null
                    && userMeasurement.isSurvey
                ) {
                    when (position) {
                        0 -> userMeasurement
                        else -> {
                            // `getOrNull` turns an out-of-range position into null, which renders
                            // as the hidden-result and no-data state.
                            userMeasurement.childUserClinicalMeasurements?.getOrNull(position - 1)
                        }
                    }
                } else {
                    userMeasurement?.childUserClinicalMeasurements?.getOrNull(position)
                }

                setupViewsForMeasurement(
                        selectedUserMeasurement,
                        false
                )
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }


        // The first render uses the item at spinner position 0, either the survey itself or the
        // first child. It passes true so the title shows that item's name.
        if (
                userMeasurement != null
                && userMeasurement.isSurvey
        ) {
            setupViewsForMeasurement(
                    userMeasurement,
                    true
            )
        } else {
            setupViewsForMeasurement(
                    userMeasurement
                            ?.childUserClinicalMeasurements
                            ?.firstOrNull(),
                    true
            )
        }
    }

    /**
     * With no listener set, a click only closes the sheet; with one, the matching callback runs
     * first, and then the sheet is dismissed.
     */
    private fun onActionButtonClick(
            view: View
    ) {

        onMeasurementTaskActionConfirmationListener?.apply {

            if (view == addRecordBtn) {
                onAddRecordClick()
            } else if (view == markCompleteBtn) {
                onMarkAsCompleteClick()
            } else if (view == viewMeasurementBtn) {
                onViewMeasurementClick()
            } else if (view == cancelBtn) {
                onCancelClick()
            }
        }

        dismiss()
    }

    /**
     * Injection happens here because `onCreate` reads the injected factory right after this
     * method.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        (requireActivity().application as TalveNoApplication)
                .appComponent
                .inject(this)
    }
}
