package com.talveno.android.feature.health.schedule.addtask.measurement

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ScrollView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.fitness.FitnessOptions
import com.google.gson.Gson
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.ClientConfig
import com.talveno.android.data.models.ClinicalMeasurementModel
import com.talveno.android.data.models.DayOfWeek
import com.talveno.android.data.models.FrequencyUnit
import com.talveno.android.data.models.IntervalUnit
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.data.models.ScheduleModel
import com.talveno.android.data.models.TaskType
import com.talveno.android.data.models.UserClinicalMeasurementModel
import com.talveno.android.feature.common.ClientConfigViewModel
import com.talveno.android.feature.common.UserViewModel
import com.talveno.android.feature.common.base.BaseFragment
import com.talveno.android.feature.customviews.ConfirmationDialogFragment
import com.talveno.android.feature.customviews.ConfirmationListener
import com.talveno.android.feature.customviews.DialogStyle
import com.talveno.android.feature.customviews.FormComponentDateSelectorView
import com.talveno.android.feature.customviews.FormComponentMultipleTimesView
import com.talveno.android.feature.customviews.FormComponentMultipleWeekDaySelectionView
import com.talveno.android.feature.customviews.FormComponentSegmentedControlView
import com.talveno.android.feature.customviews.FormComponentValueSelectorView
import com.talveno.android.feature.customviews.OnComponentBecameActiveListener
import com.talveno.android.feature.customviews.OnDaysSelectedListener
import com.talveno.android.feature.customviews.OnNextClickListener
import com.talveno.android.feature.customviews.OnOptionSelectedListener
import com.talveno.android.feature.customviews.OnTimesSelectedListener
import com.talveno.android.feature.customviews.OnValueSelectedListener
import com.talveno.android.feature.health.hub.measurements.GoogleFitViewModel
import com.talveno.android.feature.today.tasks.measurement.ClinicalMeasurementViewModel
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toVisibleVisibility
import com.talveno.android.utils.isVisible
import com.talveno.android.utils.onlyDate
import com.talveno.android.utils.toStringFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import org.threeten.bp.LocalTime
import timber.log.Timber

/**
 * Screen for adding a measurement to the user's schedule, or editing the time of an existing
 * schedule. The path through the form depends on the frequency chosen: every day goes to daily
 * count, then times; regular interval goes to unit, count, start date, daily count, then times;
 * specific days goes to days, daily count, then times. The button appears only after times are
 * picked.
 */
class AddClinicalMeasurementFragment : BaseFragment() {
    private var clinicalMeasurementModel: ClinicalMeasurementModel? = null
    private var userMeasurement: UserClinicalMeasurementModel? = null

    private lateinit var clinicalMeasurementViewModel: ClinicalMeasurementViewModel
    private lateinit var configViewModel: ClientConfigViewModel
    private lateinit var measurementScheduleViewModel: MeasurementScheduleViewModel
    private lateinit var userViewModel: UserViewModel

    private var editSchedule: ScheduleModel? = null

    @Inject lateinit var viewModelFactory: ViewModelFactory

    @Inject lateinit var googleFitViewModel: GoogleFitViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // Update mode is keyed on the argument being present, matching newInstance, which
            // omits the key rather than storing null.
            if (it.containsKey(ARG_USER_CLINICAL_MEASUREMENT)) {
                val userClinicalMeasurementObjJson = it.getString(ARG_USER_CLINICAL_MEASUREMENT)
                userMeasurement = Gson().fromJson(userClinicalMeasurementObjJson, UserClinicalMeasurementModel::class.java)
            }

            val clinicalMeasurementObjJson = it.getString(ARG_CLINICAL_MEASUREMENT)
            clinicalMeasurementModel = Gson().fromJson(clinicalMeasurementObjJson, ClinicalMeasurementModel::class.java)

            if (it.containsKey(ARG_EDIT_MEASUREMENT)) {
                val measurementScheduleJson = it.getString(ARG_EDIT_MEASUREMENT)
                editSchedule = Gson().fromJson(measurementScheduleJson, ScheduleModel::class.java)
            }
        }

        // Scoped to the activity so the same instance is shared with other screens in it. The
        // other view models are scoped to this fragment.
        clinicalMeasurementViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory)
            .get(ClinicalMeasurementViewModel::class.java)
        configViewModel = ViewModelProviders.of(this, viewModelFactory)
            .get(ClientConfigViewModel::class.java)
        measurementScheduleViewModel = ViewModelProviders.of(this, viewModelFactory)
            .get(MeasurementScheduleViewModel::class.java)
        userViewModel = ViewModelProviders.of(this, viewModelFactory)
            .get(UserViewModel::class.java)
        // Replaces the injected instance with one obtained from the factory and scoped to this
        // fragment.
        googleFitViewModel = ViewModelProviders.of(this, viewModelFactory)
            .get(GoogleFitViewModel::class.java)

        // Keeps the user loaded so it can be read when adding the measurement
        userViewModel.getUserWithBehavior()?.observe(this) { }

        // The observer is registered with the fragment as owner, so LiveData delivers only once
        // the fragment is started. That happens after onCreateView, so the lateinit views used in
        // onConfigReady are already set.
        configViewModel.getClientConfig().observe(this) { response ->
            onConfigReady(response)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_add_clinical_measurement, container, false)
        initializeViews(rootView)
        setupViews()
        return rootView
    }

    private lateinit var rootScrollView: ScrollView
    private lateinit var measurementTv: TextView
    private lateinit var frequencyComponentView: FormComponentSegmentedControlView
    private lateinit var intervalComponentView: FormComponentSegmentedControlView
    private lateinit var intervalDetailComponentView: FormComponentValueSelectorView
    private lateinit var specificDaysView: FormComponentMultipleWeekDaySelectionView
    private lateinit var dailyFrequencyComponentView: FormComponentValueSelectorView
    private lateinit var startDateComponentView: FormComponentDateSelectorView
    private lateinit var multipleTimesView: FormComponentMultipleTimesView
    private lateinit var addClinicalMeasurementBtn: Button

    private fun initializeViews(rootView: View) {
        rootScrollView = rootView.findViewById(R.id.rootScrollView)
        measurementTv = rootView.findViewById(R.id.measurementTv)

        frequencyComponentView = rootView.findViewById(R.id.frequencyComponentView)
        intervalComponentView = rootView.findViewById(R.id.intervalComponentView)
        intervalDetailComponentView = rootView.findViewById(R.id.intervalDetailComponentView)
        specificDaysView = rootView.findViewById(R.id.specificDaysView)
        dailyFrequencyComponentView = rootView.findViewById(R.id.dailyFrequencyComponentView)
        startDateComponentView = rootView.findViewById(R.id.startDateComponentView)
        multipleTimesView = rootView.findViewById(R.id.multipleTimesView)

        addClinicalMeasurementBtn = rootView.findViewById(R.id.addClinicalMeasurementBtn)
    }

    private fun hideAllComponents() {
        intervalComponentView.toGoneVisibility()
        intervalDetailComponentView.toGoneVisibility()
        dailyFrequencyComponentView.toGoneVisibility()
        specificDaysView.toGoneVisibility()
        startDateComponentView.toGoneVisibility()
        multipleTimesView.toGoneVisibility()
        addClinicalMeasurementBtn.toGoneVisibility()
    }

    /**
     * Gives accordion behaviour: when a component becomes active, every other component collapses,
     * and the passed one is left as it is.
     */
    private fun collapseAllComponents(mantainExpandedComponent: View? = null) {
        if (mantainExpandedComponent != frequencyComponentView) {
            frequencyComponentView.changeState(false)
        }
        if (mantainExpandedComponent != intervalComponentView) {
            intervalComponentView.changeState(false)
        }
        if (mantainExpandedComponent != intervalDetailComponentView) {
            intervalDetailComponentView.changeState(false)
        }
        if (mantainExpandedComponent != dailyFrequencyComponentView) {
            dailyFrequencyComponentView.changeState(false)
        }
        if (mantainExpandedComponent != specificDaysView) {
            specificDaysView.changeState(false)
        }
        if (mantainExpandedComponent != startDateComponentView) {
            startDateComponentView.changeState(false)
        }
        if (mantainExpandedComponent != multipleTimesView) {
            multipleTimesView.changeState(false)
        }
    }

    /**
     * The button's label and click handler are chosen once, when the view is created, based on
     * whether a schedule to edit was passed in.
     */
    private fun setupViews() {
        editSchedule?.let {
            addClinicalMeasurementBtn.text = getString(R.string.edit_measurement)
        }

        measurementTv.text = clinicalMeasurementModel?.name.orEmpty()

        hideAllComponents()

        frequencyComponentView.setOptions(
            listOf(
                getString(FrequencyUnit.EVERY_DAY.stringValue),
                getString(FrequencyUnit.REGULAR_INTERVAL.stringValue),
                getString(FrequencyUnit.SPECIFIC_DAYS.stringValue)
            )
        )
        frequencyComponentView.changeState(true)

        frequencyComponentView.setOnOptionSelectedListener(object : OnOptionSelectedListener {
            override fun onOptionSelected(optionIndex: Int) {
                // Picking a frequency resets every later step, so values left over from a previous
                // choice are neither shown nor sent.
                hideAllComponents()

                when (optionIndex) {
                    0 -> this@AddClinicalMeasurementFragment.onFrequencySet(
                        FrequencyUnit.EVERY_DAY
                    )
                    1 -> this@AddClinicalMeasurementFragment.onFrequencySet(
                        FrequencyUnit.REGULAR_INTERVAL
                    )
                    2 -> this@AddClinicalMeasurementFragment.onFrequencySet(
                        FrequencyUnit.SPECIFIC_DAYS
                    )
                    else -> this@AddClinicalMeasurementFragment.onFrequencySet(
                        FrequencyUnit.EVERY_DAY
                    )
                }
            }
        })

        frequencyComponentView.setOnComponentBecameActiveListener(object : OnComponentBecameActiveListener {
            override fun onComponentBecameActive() {
                this@AddClinicalMeasurementFragment.collapseAllComponents(
                    this@AddClinicalMeasurementFragment.frequencyComponentView
                )
            }
        })

        intervalComponentView.setOptions(
            listOf(
                getString(IntervalUnit.DAYS.stringValue),
                getString(IntervalUnit.WEEKS.stringValue),
                getString(IntervalUnit.MONTHS.stringValue)
            )
        )

        intervalComponentView.setOnOptionSelectedListener(object : OnOptionSelectedListener {
            override fun onOptionSelected(optionIndex: Int) {
                when (optionIndex) {
                    0 -> this@AddClinicalMeasurementFragment.onIntervalSelected(
                        IntervalUnit.DAYS
                    )
                    1 -> this@AddClinicalMeasurementFragment.onIntervalSelected(
                        IntervalUnit.WEEKS
                    )
                    2 -> this@AddClinicalMeasurementFragment.onIntervalSelected(
                        IntervalUnit.MONTHS
                    )
                    else -> this@AddClinicalMeasurementFragment.onIntervalSelected(
                        IntervalUnit.DAYS
                    )
                }
            }
        })

        intervalComponentView.setOnComponentBecameActiveListener(object : OnComponentBecameActiveListener {
            override fun onComponentBecameActive() {
                this@AddClinicalMeasurementFragment.collapseAllComponents(
                    this@AddClinicalMeasurementFragment.intervalComponentView
                )
            }
        })

        specificDaysView.setOnDaysSelectedListener(object : OnDaysSelectedListener {
            override fun onDaysSelected(days: List<DayOfWeek>) {
                this@AddClinicalMeasurementFragment.onDaysSelectedSet()
            }
        })

        specificDaysView.setOnComponentBecameActiveListener(object : OnComponentBecameActiveListener {
            override fun onComponentBecameActive() {
                this@AddClinicalMeasurementFragment.collapseAllComponents(
                    this@AddClinicalMeasurementFragment.specificDaysView
                )
            }
        })

        intervalDetailComponentView.setOnValueSelectedListener(object : OnValueSelectedListener {
            override fun onValueSelected(value: String) {
                this@AddClinicalMeasurementFragment.onIntervalDetailSelected(value)
            }
        })

        intervalDetailComponentView.setOnComponentBecameActiveListener(object : OnComponentBecameActiveListener {
            override fun onComponentBecameActive() {
                this@AddClinicalMeasurementFragment.collapseAllComponents(
                    this@AddClinicalMeasurementFragment.intervalDetailComponentView
                )
            }
        })

        dailyFrequencyComponentView.setOnValueSelectedListener(object : OnValueSelectedListener {
            override fun onValueSelected(value: String) {
                // The options are always "1" to "12", so the conversion to Int cannot fail for
                // values offered by the selector.
                this@AddClinicalMeasurementFragment.onDailyFrequencySet(value.toInt())
            }
        })

        dailyFrequencyComponentView.setOnComponentBecameActiveListener(object : OnComponentBecameActiveListener {
            override fun onComponentBecameActive() {
                this@AddClinicalMeasurementFragment.collapseAllComponents(
                    this@AddClinicalMeasurementFragment.dailyFrequencyComponentView
                )
            }
        })

        startDateComponentView.setOnNextClickListener(object : OnNextClickListener {
            override fun onNextClick(selectedOption: String) {
                this@AddClinicalMeasurementFragment.onStartDateSet(selectedOption)
            }
        })

        startDateComponentView.setOnComponentBecameActiveListener(object : OnComponentBecameActiveListener {
            override fun onComponentBecameActive() {
                this@AddClinicalMeasurementFragment.collapseAllComponents(
                    this@AddClinicalMeasurementFragment.startDateComponentView
                )
            }
        })

        multipleTimesView.setOnTimesSelectedListener(object : OnTimesSelectedListener {
            override fun onTimesSelected(selectedTimes: List<LocalTime>) {
                // The button is revealed only once times are picked, so both add and edit always
                // have at least one time available.
                addClinicalMeasurementBtn.toVisibleVisibility()
                this@AddClinicalMeasurementFragment.scrollToBottom(
                    this@AddClinicalMeasurementFragment.addClinicalMeasurementBtn
                )
            }
        })

        multipleTimesView.setOnComponentBecameActiveListener(object : OnComponentBecameActiveListener {
            override fun onComponentBecameActive() {
                this@AddClinicalMeasurementFragment.collapseAllComponents(
                    this@AddClinicalMeasurementFragment.multipleTimesView
                )
            }
        })

        if (editSchedule == null) {
            addClinicalMeasurementBtn.setOnClickListener { onAddClinicalMeasurement() }
        } else {
            addClinicalMeasurementBtn.setOnClickListener { onEditClinicalMeasurement() }
        }
    }

    // Set the following layout depending on the selected option by the user
    private fun onFrequencySet(selectedOption: FrequencyUnit) {
        dailyFrequencyComponentView.toGoneVisibility()
        intervalComponentView.toGoneVisibility()
        intervalDetailComponentView.toGoneVisibility()

        when (selectedOption) {
            FrequencyUnit.EVERY_DAY -> {
                dailyFrequencyComponentView.toVisibleVisibility()
                dailyFrequencyComponentView.setOptions(listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"))
                dailyFrequencyComponentView.changeState(true)
                scrollToBottom(dailyFrequencyComponentView)
            }
            FrequencyUnit.REGULAR_INTERVAL -> {
                intervalComponentView.toVisibleVisibility()
                intervalComponentView.changeState(true)
                scrollToBottom(intervalComponentView)
            }
            FrequencyUnit.SPECIFIC_DAYS -> {
                specificDaysView.toVisibleVisibility()
                specificDaysView.changeState(true)
                scrollToBottom(specificDaysView)
            }
            else -> {
            }
        }
    }

    private fun onIntervalSelected(interval: IntervalUnit) {
        var nextView: View? = null
        // The question names the chosen unit, and the count offered is always 1 to 14.
        intervalDetailComponentView.toVisibleVisibility()
        intervalDetailComponentView.setQuestion(
            getString(
                R.string.how_many_interval,
                getString(interval.stringValue)
            )
        )
        intervalDetailComponentView.setOptions(
            listOf(
                "1",
                "2",
                "3",
                "4",
                "5",
                "6",
                "7",
                "8",
                "9",
                "10",
                "11",
                "12",
                "13",
                "14"
            )
        )
        intervalDetailComponentView.changeState(true)
        nextView = intervalDetailComponentView
        scrollToBottom(nextView)
    }

    private fun onDaysSelectedSet() {
        var nextView: View? = null
        dailyFrequencyComponentView.toVisibleVisibility()
        dailyFrequencyComponentView.setOptions(
            listOf(
                "1",
                "2",
                "3",
                "4",
                "5",
                "6",
                "7",
                "8",
                "9",
                "10",
                "11",
                "12"
            )
        )
        dailyFrequencyComponentView.changeState(true)
        nextView = dailyFrequencyComponentView

        scrollToBottom(nextView)
    }

    private fun onIntervalDetailSelected(value: String) {
        var nextView: View? = null

        // The start date defaults to today, formatted with device_date_format.
        // onAddClinicalMeasurement parses it back with that same format.
        startDateComponentView.toVisibleVisibility()
        startDateComponentView.setComponentValue(
            Date().toStringFormat(getString(R.string.device_date_format))
        )
        startDateComponentView.changeState(true)
        nextView = startDateComponentView

        scrollToBottom(nextView)
    }

    private fun onDailyFrequencySet(value: Int) {
        var nextView: View? = null

        multipleTimesView.toVisibleVisibility()
        multipleTimesView.changeState(true)
        // The second argument is true only when the frequency index is 0 (every day). The count of
        // pickers equals the chosen daily frequency.
        multipleTimesView.setNumberOfPickers(
            value,
            frequencyComponentView.componentValue.toInt() == 0
        )
        nextView = multipleTimesView

        scrollToBottom(nextView)
    }

    /**
     * The start date value itself is read later, in onAddClinicalMeasurement. This step only moves
     * the form on to the daily count.
     */
    private fun onStartDateSet(selectedOption: String) {
        val nextView: View?

        dailyFrequencyComponentView.toVisibleVisibility()
        dailyFrequencyComponentView.setOptions(
            listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12")
        )
        dailyFrequencyComponentView.changeState(true)

        nextView = dailyFrequencyComponentView

        scrollToBottom(nextView)
    }

    /**
     * The 650 ms delay gives the newly shown or expanded component time to lay out, so its top
     * reflects the new layout. With no target it scrolls to the bottom.
     */
    private fun scrollToBottom(nextFocusView: View? = null) {
        rootScrollView.postDelayed({
            if (nextFocusView != null) {
                rootScrollView.smoothScrollTo(0, nextFocusView.top)
            } else {
                rootScrollView.smoothScrollTo(0, rootScrollView.bottom)
            }
        }, 650)
    }

    private fun onAddClinicalMeasurement() {
        // Maps the frequency index to the unit the schedule is sent with: 0 (every day) is DAYS, 2
        // (specific days) is WEEKS, and 1 (regular interval) takes the unit picked in the interval
        // selector. Any other index falls back to DAYS.
        val frequencyUnit = when (frequencyComponentView.componentValue.toInt()) {
            0 -> IntervalUnit.DAYS
            1 -> when (intervalComponentView.componentValue.toInt()) {
                0 -> IntervalUnit.DAYS
                1 -> IntervalUnit.WEEKS
                2 -> IntervalUnit.MONTHS
                else -> IntervalUnit.DAYS
            }
            2 -> IntervalUnit.WEEKS
            else -> IntervalUnit.DAYS
        }
        // Only the regular-interval path repeats every N units; the others repeat every single
        // unit. For example, frequency 1, interval index 1 and a detail value of "3" schedule
        // WEEKS with recurrenceEvery 3.
        val recurenceEveryValue = when (frequencyComponentView.componentValue.toInt()) {
            1 -> intervalDetailComponentView.componentValue.toInt()
            else -> 1
        }
        var startDate: String? = null

        // Visibility decides what is sent, which is why each frequency change hides all later
        // components first. The start date is shown only on the regular-interval path, so it is
        // null on the others.
        if (startDateComponentView.isVisible())
            // Must use the same format string that filled the field in onIntervalDetailSelected.
            // If the text does not match the format, parse throws a ParseException.
            startDate = SimpleDateFormat(
                getString(R.string.device_date_format),
                Locale.US
            ).parse(startDateComponentView.componentValue).onlyDate()

        var pickedDays: List<DayOfWeek>? = null

        // Days are sent only on the specific-days path. Otherwise they stay null, even if days
        // were picked before the frequency changed.
        if (specificDaysView.isVisible())
            pickedDays = specificDaysView.componentValue

        val times = multipleTimesView.componentValue

        showLoading()

        // When an existing user measurement was passed in, it is updated first. The schedule is
        // then created with its ids. Both ids must be non-null or the !! throws.
        if (userMeasurement != null) {
            // Its an update
            var scheduleRequested = false
            clinicalMeasurementViewModel.updateUserClinicalMeasurement(userMeasurement!!)
                .observe(viewLifecycleOwner) { response ->
                    if (scheduleRequested) return@observe
                    if (response?.responseStatus == ResponseStatus.SUCCESS) {
                        scheduleRequested = true
                        measurementScheduleViewModel.scheduleMeasurement(
                            userClinicalMeasurementId = userMeasurement?.userClinicalMeasurementId!!,
                            clinicalMeasurementId = userMeasurement?.clinicalMeasurementId!!,
                            intervalType = frequencyUnit,
                            intervalValue = recurenceEveryValue,
                            specificDays = pickedDays,
                            times = times,
                            beginDate = startDate
                        )?.observe(viewLifecycleOwner) {
                            if (it?.isSuccess != true) {
                                hideLoading()
                                showMessage(message = it?.message)
                                return@observe
                            }
                            AnalyticsHelper.trackEvent(AnalyticsEvents.TASK_ADDED, mapOf(AnalyticsProperty.TASK_TYPE to TaskType.MEASUREMENT))
                            checkGoogleFitAndFinish()
                        }
                    } else {
                        hideLoading()
                        Timber.d("ON USER CLINICAL MEASUREMENT UPDATED ERROR: $response")
                    }
                }
        } else {
            // The user id is read from the current LiveData value, so it depends on the observer
            // started in onCreate having already received the user. If it has not, null is passed.
            clinicalMeasurementViewModel.addUserClinicalMeasurement(
                clinicalMeasurementModel!!,
                userViewModel.getUserWithBehavior()?.value?.data?.userId
            ).observe(viewLifecycleOwner) { response ->
                if (response?.responseStatus == ResponseStatus.SUCCESS) {
                    measurementScheduleViewModel.scheduleMeasurement(
                        userClinicalMeasurementId = response.data?.userClinicalMeasurementId!!,
                        clinicalMeasurementId = response.data?.clinicalMeasurementId!!,
                        intervalType = frequencyUnit,
                        intervalValue = recurenceEveryValue,
                        specificDays = pickedDays,
                        times = times,
                        beginDate = startDate
                    )?.observe(viewLifecycleOwner) {
                        if (it?.isSuccess != true) {
                            hideLoading()
                            showMessage(message = it?.message)
                            return@observe
                        }
                        AnalyticsHelper.trackEvent(AnalyticsEvents.TASK_ADDED, mapOf(AnalyticsProperty.TASK_TYPE to TaskType.MEASUREMENT))
                        checkGoogleFitAndFinish()
                    }
                } else {
                    hideLoading()
                    Timber.d("ON USER CLINICAL MEASUREMENT ADDED ERROR: $response")
                }

            }
        }
    }

    /**
     * Runs after scheduling, and again from onActivityResult after a Fit grant. With no Google Fit
     * data type for this measurement the activity finishes straight away. Otherwise the account's
     * Fit permissions are checked first, then this app's own per-measurement sync permission.
     */
    internal fun checkGoogleFitAndFinish() {
        val gfitIdentifier = clinicalMeasurementModel?.getGfitIdentifier(false)
        if (gfitIdentifier != null) {
            val fitnessOptions = FitnessOptions.builder()
                .addDataType(gfitIdentifier, FitnessOptions.ACCESS_READ)
                .addDataType(gfitIdentifier, FitnessOptions.ACCESS_WRITE)
                .build()

            // The account lacks read/write access for this data type, so the system permission
            // request is needed. Its result arrives in onActivityResult under REQUEST_GOOGLE_FIT.
            if (!GoogleSignIn.hasPermissions(
                    GoogleSignIn.getLastSignedInAccount(requireContext()),
                    fitnessOptions
            )) {

                val dialog = ConfirmationDialogFragment.newInstance(
                    title = getString(R.string.google_fit),
                    message = getString(R.string.google_fit_measurement_read_permission),
                    positiveButtonText = getString(R.string.next),
                    negativeButtonText = getString(R.string.no_thanks),
                    iconId = R.drawable.ic_google_fit_logo_padding,
                    style = DialogStyle.INFO
                )

                dialog.setConfirmationListener(object : ConfirmationListener {
                    override fun onPositiveClick() {
                        AnalyticsHelper.trackEvent(AnalyticsEvents.MEASUREMENT_SYNC_NEXT)

                        GoogleSignIn.requestPermissions(
                            this@AddClinicalMeasurementFragment,
                            REQUEST_GOOGLE_FIT,
                            GoogleSignIn.getLastSignedInAccount(requireContext()),
                            fitnessOptions
                        )
                    }

                    override fun onNegativeClick() {
                        AnalyticsHelper.trackEvent(AnalyticsEvents.MEASUREMENT_SYNC_SKIP)

                        finishActivity()
                    }
                })

                showDialog(dialog)
            } else {

                // check if permission to sync measurement was given
                if (!googleFitViewModel.hasPermission(clinicalMeasurementModel?.clinicalMeasurementId!!)) {

                    val dialog = ConfirmationDialogFragment.newInstance(
                        title = getString(R.string.google_fit),
                        message = getString(R.string.google_fit_measurement_read_permission),
                        positiveButtonText = getString(R.string.next),
                        negativeButtonText = getString(R.string.no_thanks),
                        iconId = R.drawable.ic_google_fit_logo_padding,
                        style = DialogStyle.INFO
                    )

                    dialog.setConfirmationListener(object : ConfirmationListener {
                        override fun onPositiveClick() {

                            AnalyticsHelper.trackEvent(AnalyticsEvents.MEASUREMENT_SYNC_NEXT)

                            googleFitViewModel.addPermission(clinicalMeasurementModel?.clinicalMeasurementId!!)

                            progressDialog?.setMessage(getString(R.string.synchronizing))
                            showLoading()

                            googleFitViewModel
                                .syncMeasurement(
                                    context = activity!!,
                                    clinicalMeasurementId = clinicalMeasurementModel?.clinicalMeasurementId!!,
                                    isFirstTime = true
                                ).observe(viewLifecycleOwner) {
                                    hideLoading()
                                    finishActivity()
                                }
                        }

                        override fun onNegativeClick() {
                            AnalyticsHelper.trackEvent(AnalyticsEvents.MEASUREMENT_SYNC_SKIP)

                            finishActivity()
                        }
                    })

                    showDialog(dialog)
                } else {
                    // Both permissions are in place, so the sync runs without asking and the
                    // activity finishes once it reports back.
                    showLoading()

                    progressDialog?.setMessage(getString(R.string.synchronizing))
                    googleFitViewModel
                        .syncMeasurement(
                            context = requireActivity(),
                            clinicalMeasurementId = clinicalMeasurementModel?.clinicalMeasurementId!!,
                            isFirstTime = true
                        ).observe(viewLifecycleOwner) {
                            hideLoading()
                            finishActivity()
                        }
                }
            }
        } else {
            finishActivity()
        }
    }

    /**
     * Every exit, including declining Fit sync, reports RESULT_OK, because the measurement was
     * already saved by this point.
     */
    internal fun finishActivity() {
        activity?.setResult(Activity.RESULT_OK)
        activity?.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_GOOGLE_FIT -> {
                // The grant is recorded before the check runs again, so the second pass can go to
                // syncing instead of asking again. A denial or cancel still finishes, because the
                // measurement is already scheduled.
                if (resultCode == Activity.RESULT_OK) {
                    googleFitViewModel.addPermission(clinicalMeasurementModel?.clinicalMeasurementId!!)
                    checkGoogleFitAndFinish()
                } else {
                    finishActivity()
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun onEditClinicalMeasurement() {
        // Edit mode always sets up exactly one picker, so index 0 holds the new time. An empty
        // list would throw.
        val selectedTime = multipleTimesView.componentValue[0]

        showLoading()

        // Only the first measurement action of the schedule is edited. A schedule with no actions
        // sends a null action id and an empty user measurement id.
        measurementScheduleViewModel.editMeasurement(
            scheduleId = editSchedule!!.scheduleId,
            measurementActionId = editSchedule?.measurementActions?.firstOrNull()?.measurementActionId,
            time = selectedTime,
            userClinicalMeasurementId = editSchedule?.measurementActions?.firstOrNull()?.userClinicalMeasurementId.orEmpty()
        ).observe(viewLifecycleOwner) {
            hideLoading()

            AnalyticsHelper.trackEvent(AnalyticsEvents.MEASUREMENT_EDITED)

            activity?.setResult(Activity.RESULT_OK)
            activity?.finish()
        }
    }

    private fun onConfigReady(clientConfig: ApiResponse<ClientConfig>) {
        if (clientConfig.responseStatus == ResponseStatus.SUCCESS) {
            val frequencyOptions = clientConfig.data?.recurrence?.map {
                it.display
            } ?: emptyList()

            // In edit mode only the time can change. Frequency and start date are hidden, and a
            // single picker is preset to the schedule's start time, with the button shown
            // immediately. This runs only when the config loads successfully.
            editSchedule?.let { schedule ->
                frequencyComponentView.toGoneVisibility()
                startDateComponentView.toGoneVisibility()
                multipleTimesView.setNumberOfPickers(1, false)
                multipleTimesView.setTimeForPicker(schedule.localStartTime, 0)
                multipleTimesView.changeState(false)
                multipleTimesView.toVisibleVisibility()
                addClinicalMeasurementBtn.toVisibleVisibility()
            }
        }
    }

    /**
     * Injection has to happen here, because onAttach precedes onCreate, which needs
     * viewModelFactory.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity().application as TalveNoApplication).appComponent.inject(this)
    }

    companion object {
        /**
         * Must not clash with other request codes delivered to this fragment's onActivityResult.
         */
        private const val REQUEST_GOOGLE_FIT = 310

        const val ARG_CLINICAL_MEASUREMENT = "argClinicalMeasurement"
        const val ARG_USER_CLINICAL_MEASUREMENT = "argUserClinicalMeasurement"
        const val ARG_EDIT_MEASUREMENT = "argEditMeasurement"

        /**
         * All models travel as Gson JSON strings in the arguments. The clinical measurement is
         * always present. The other two keys are added only when non-null, and their presence
         * selects update mode and edit mode in onCreate.
         */
        @JvmStatic
        fun newInstance(
            clinicalMeasurementModel: ClinicalMeasurementModel,
            userClinicalMeasurementModel: UserClinicalMeasurementModel?,
            editSchedule: ScheduleModel? = null
        ) = AddClinicalMeasurementFragment()
            .apply {
                arguments = Bundle().apply {
                    val gson = Gson()
                    putString(
                        ARG_CLINICAL_MEASUREMENT,
                        gson.toJson(clinicalMeasurementModel)
                    )
                    editSchedule?.let {
                        putString(
                            ARG_EDIT_MEASUREMENT,
                            gson.toJson(it)
                        )
                    }
                    userClinicalMeasurementModel?.let {
                        putString(
                            ARG_USER_CLINICAL_MEASUREMENT,
                            gson.toJson(it)
                        )
                    }
                }
            }
    }
}
