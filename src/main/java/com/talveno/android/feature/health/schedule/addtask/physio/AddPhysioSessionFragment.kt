/*
 * Step-by-step form for a physiotherapy session's name and schedule. In add mode each answer
 * reveals the next field: name, then frequency, then either times per day, an interval with unit,
 * count and start date, or specific days, and finally the times; continue builds an AddPhysioTask.
 * In edit mode the schedule arrives as JSON in the arguments, only the name and a single time can
 * change, and the interval settings are copied from the schedule. Both modes hand the task to the
 * activity-scoped PhysioConstructorViewModel through setPhysioSession, and the edit prefill waits
 * for a successful client config response.
 */
package com.talveno.android.feature.health.schedule.addtask.physio

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.gson.Gson
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.data.models.AddPhysioTask
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.ClientConfig
import com.talveno.android.data.models.DayOfWeek
import com.talveno.android.data.models.FrequencyUnit
import com.talveno.android.data.models.IntervalUnit
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.data.models.ScheduleModel
import com.talveno.android.feature.common.ClientConfigViewModel
import com.talveno.android.feature.common.UserViewModel
import com.talveno.android.feature.common.base.BaseFragment
import com.talveno.android.feature.customviews.FormComponentDateSelectorView
import com.talveno.android.feature.customviews.FormComponentEditTextView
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
import com.talveno.android.feature.health.schedule.ScheduleViewModel
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.utils.isVisible
import com.talveno.android.utils.onlyDate
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toStringFormat
import com.talveno.android.utils.toVisibleVisibility
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import org.threeten.bp.LocalTime

class AddPhysioSessionFragment : BaseFragment() {

    /**
     * Non-null switches the form to edit mode; it is restored from the "argEditPhysio" JSON
     * argument.
     */
    private var editSchedule: ScheduleModel? = null
    /**
     * When true, the edit is submitted automatically once the config is ready.
     */
    private var shouldSkipEditing = false

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    lateinit var configViewModel: ClientConfigViewModel
    lateinit var physioConstructorViewModel: PhysioConstructorViewModel
    lateinit var scheduleViewModel: ScheduleViewModel
    lateinit var userViewModel: UserViewModel

    private lateinit var rootScrollView: ScrollView
    private lateinit var addPhysioSessionBtn: Button

    //form components
    private lateinit var sessionNameComponent: FormComponentEditTextView
    private lateinit var frequencyComponentView: FormComponentSegmentedControlView
    private lateinit var intervalComponentView: FormComponentSegmentedControlView
    private lateinit var intervalDetailComponentView: FormComponentValueSelectorView
    private lateinit var specificDaysView: FormComponentMultipleWeekDaySelectionView
    private lateinit var dailyFrequencyComponentView: FormComponentValueSelectorView
    private lateinit var startDateComponentView: FormComponentDateSelectorView
    private lateinit var multipleTimesView: FormComponentMultipleTimesView

    companion object {
        @JvmStatic
        fun newInstance(editSchedule: ScheduleModel? = null, shouldSkipEditing: Boolean = false): AddPhysioSessionFragment {
            val fragment =  AddPhysioSessionFragment()
            val arguments = Bundle()

            editSchedule?.let {
                arguments.putString("argEditPhysio", Gson().toJson(it))
                arguments.putBoolean("argShouldSkip", shouldSkipEditing)
            }

            fragment.arguments = arguments
            return  fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let { args ->
            if (args.containsKey("argEditPhysio")) {
                editSchedule = Gson().fromJson(args.getString("argEditPhysio"), ScheduleModel::class.java)
                shouldSkipEditing = args.getBoolean("argShouldSkip", false)
                // Resets the stored flag so that a recreated fragment, which gets the same
                // arguments back, does not submit the edit again.
                args.putBoolean("argShouldSkip", false)
            }
        }

        configViewModel = ViewModelProviders.of(this, viewModelFactory).get(ClientConfigViewModel::class.java)
        // Only this ViewModel is activity-scoped and shared with the host activity; the others
        // belong to this fragment.
        physioConstructorViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory).get(PhysioConstructorViewModel::class.java)
        scheduleViewModel = ViewModelProviders.of(this, viewModelFactory).get(ScheduleViewModel::class.java)
        userViewModel = ViewModelProviders.of(this, viewModelFactory).get(UserViewModel::class.java)

        val userLiveData = userViewModel.getUserWithBehavior()
        // The empty observer keeps the user LiveData active; the analytics calls read its current
        // value.
        userLiveData?.observe(this){
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_add_physio_session_fragment, container, false)
        setupViews(view)

        // Edit prefill happens only when the config response arrives, in onConfigReady.
        val clientConfigLiveData = configViewModel.getClientConfig()
        clientConfigLiveData.observe(viewLifecycleOwner, Observer {
            this.onConfigReady(it)
        })

        return view
    }

    /**
     * Hides every step after frequency, leaving name and frequency as they are. It runs on each
     * frequency change so stale later steps disappear.
     */
    private fun hideAllComponents() {
        intervalComponentView.toGoneVisibility()
        intervalDetailComponentView.toGoneVisibility()
        dailyFrequencyComponentView.toGoneVisibility()
        specificDaysView.toGoneVisibility()
        startDateComponentView.toGoneVisibility()
        multipleTimesView.toGoneVisibility()
        addPhysioSessionBtn.toGoneVisibility()
    }

    /**
     * Collapses every component except the one passed; the default null collapses all of them.
     */
    private fun collapseAllComponents(mantainExpandedComponent: View? = null) {
        if (mantainExpandedComponent != sessionNameComponent) { sessionNameComponent.changeState(active = false) }
        if (mantainExpandedComponent != frequencyComponentView) { frequencyComponentView.changeState(active = false) }
        if (mantainExpandedComponent != intervalComponentView) { intervalComponentView.changeState(active = false) }
        if (mantainExpandedComponent != intervalDetailComponentView) { intervalDetailComponentView.changeState(active = false) }
        if (mantainExpandedComponent != dailyFrequencyComponentView) { dailyFrequencyComponentView.changeState(active = false) }
        if (mantainExpandedComponent != specificDaysView) { specificDaysView.changeState(active = false) }
        if (mantainExpandedComponent != startDateComponentView) { startDateComponentView.changeState(active = false) }
        if (mantainExpandedComponent != multipleTimesView) { multipleTimesView.changeState(active = false) }
    }

    private fun setupViews(rootView: View) {
        rootScrollView = rootView.findViewById(R.id.rootScrollView)
        //form components
        sessionNameComponent = rootView.findViewById(R.id.sessionNameComponent)
        frequencyComponentView = rootView.findViewById(R.id.frequencyComponentView)
        intervalComponentView = rootView.findViewById(R.id.intervalComponentView)
        intervalDetailComponentView = rootView.findViewById(R.id.intervalDetailComponentView)
        specificDaysView = rootView.findViewById(R.id.specificDaysView)
        dailyFrequencyComponentView = rootView.findViewById(R.id.dailyFrequencyComponentView)
        startDateComponentView = rootView.findViewById(R.id.startDateComponentView)
        multipleTimesView = rootView.findViewById(R.id.multipleTimesView)
        addPhysioSessionBtn = rootView.findViewById(R.id.continueBtn)

        sessionNameComponent.setOnNextClickListener(object : OnNextClickListener {
            override fun onNextClick(selectedOption: String) {
                val tutorialProperties: HashMap<AnalyticsProperty, Any> = hashMapOf(
                        Pair(AnalyticsProperty.TUTORIAL_MODE, !(userViewModel.getUserWithBehavior()?.value?.data?.hasCompletedTutorial ?: false))
                )
                AnalyticsHelper.trackEvent(AnalyticsEvents.PHYSIO_TITLE, tutorialProperties)
                // Add mode moves on to frequency, while edit mode skips straight to the time
                // picker.
                if (editSchedule == null){
                    frequencyComponentView.toVisibleVisibility()
                } else {
                    multipleTimesView.toVisibleVisibility()
                    multipleTimesView.changeState(true)
                }
            }
        })

        sessionNameComponent.setOnComponentBecameActiveListener(object : OnComponentBecameActiveListener {
            override fun onComponentBecameActive() {
                collapseAllComponents(sessionNameComponent)
            }
        })
        // Frequency starts hidden until the name's Next, but it is already set active, so it
        // appears open when shown.
        hideAllComponents()
        frequencyComponentView.toGoneVisibility()
        frequencyComponentView.setOptions(listOf(
                getString(FrequencyUnit.EVERY_DAY.stringValue),
                getString(FrequencyUnit.REGULAR_INTERVAL.stringValue),
                getString(FrequencyUnit.SPECIFIC_DAYS.stringValue)))
        frequencyComponentView.changeState(true)

        frequencyComponentView.setOnOptionSelectedListener(object : OnOptionSelectedListener {
            override fun onOptionSelected(optionIndex: Int) {
                hideAllComponents()
                // Indexes follow the option order above: 0 is every day, 1 is regular interval and
                // 2 is specific days. Anything else is treated as every day.
                when (optionIndex) {
                    0 -> onFrequencySet(FrequencyUnit.EVERY_DAY)
                    1 -> onFrequencySet(FrequencyUnit.REGULAR_INTERVAL)
                    2 -> onFrequencySet(FrequencyUnit.SPECIFIC_DAYS)
                    else -> onFrequencySet(FrequencyUnit.EVERY_DAY)
                }
            }
        })
        frequencyComponentView.setOnComponentBecameActiveListener(object : OnComponentBecameActiveListener {
            override fun onComponentBecameActive() {
                collapseAllComponents(frequencyComponentView)
            }
        })

        intervalComponentView.setOptions(listOf(
                getString(IntervalUnit.DAYS.stringValue),
                getString(IntervalUnit.WEEKS.stringValue),
                getString(IntervalUnit.MONTHS.stringValue)))
        intervalComponentView.setOnOptionSelectedListener(object : OnOptionSelectedListener {
            override fun onOptionSelected(optionIndex: Int) {
                when (optionIndex) {
                    0 -> onIntervalSelected(IntervalUnit.DAYS)
                    1 -> onIntervalSelected(IntervalUnit.WEEKS)
                    2 -> onIntervalSelected(IntervalUnit.MONTHS)
                    else -> onIntervalSelected(IntervalUnit.DAYS)
                }
            }
        })
        intervalComponentView.setOnComponentBecameActiveListener(object : OnComponentBecameActiveListener {
            override fun onComponentBecameActive() {
                collapseAllComponents(intervalComponentView)
            }
        })

        specificDaysView.setOnDaysSelectedListener(object : OnDaysSelectedListener {
            override fun onDaysSelected(days: List<DayOfWeek>) {
                onDaysSelectedSet()
            }
        })
        specificDaysView.setOnComponentBecameActiveListener(object : OnComponentBecameActiveListener {
            override fun onComponentBecameActive() {
                collapseAllComponents(specificDaysView)
            }
        })

        intervalDetailComponentView.setOnValueSelectedListener(object : OnValueSelectedListener {
            override fun onValueSelected(value: String) {
                onIntervalDetailSelected(value)
            }
        })
        intervalDetailComponentView.setOnComponentBecameActiveListener(object : OnComponentBecameActiveListener {
            override fun onComponentBecameActive() {
                collapseAllComponents(intervalDetailComponentView)
            }
        })

        dailyFrequencyComponentView.setOnValueSelectedListener(object : OnValueSelectedListener {
            override fun onValueSelected(value: String) {
                // The options are the strings "1" to "12", so the parse gets a number.
                onDailyFrequencySet(value.toInt())
            }
        })
        dailyFrequencyComponentView.setOnComponentBecameActiveListener(object : OnComponentBecameActiveListener {
            override fun onComponentBecameActive() {
                AnalyticsHelper.trackEvent(AnalyticsEvents.TIMER_PER_DAY_PICKER)
                collapseAllComponents(dailyFrequencyComponentView)
            }
        })

        startDateComponentView.setOnNextClickListener(object : OnNextClickListener {
            override fun onNextClick(selectedOption: String) {
                onStartDateSet(selectedOption)
            }
        })
        startDateComponentView.setOnComponentBecameActiveListener(object : OnComponentBecameActiveListener {
            override fun onComponentBecameActive() {
                collapseAllComponents(startDateComponentView)
            }
        })

        multipleTimesView.setOnTimesSelectedListener(object : OnTimesSelectedListener {
            override fun onTimesSelected(selectedTimes: List<LocalTime>) {
                addPhysioSessionBtn.toVisibleVisibility()
                scrollToBottom()
            }
        })
        multipleTimesView.setOnComponentBecameActiveListener(object : OnComponentBecameActiveListener {
            override fun onComponentBecameActive() {
                AnalyticsHelper.trackEvent(AnalyticsEvents.TIME_PICKER)
                collapseAllComponents(multipleTimesView)
            }
        })

        // Add mode starts with the default name filled in and the keyboard up. Edit mode relabels
        // the button Next and routes it to onPhysioSessionEdit.
        if (editSchedule == null){
            addPhysioSessionBtn.setOnClickListener {
                onPhysioSessionClick()
            }
            sessionNameComponent.changeState(true)
            sessionNameComponent.setComponentValue(getString(R.string.physiotherapy_exercise))
            sessionNameComponent.requestFocusAndShowKeyboard()
        } else {
            addPhysioSessionBtn.text = getString(R.string.next)
            sessionNameComponent.changeState(true)
            addPhysioSessionBtn.setOnClickListener {
                onPhysioSessionEdit()
            }
        }
    }

    /**
     * Maps the answers to a unit and a count. Every day gives DAYS and 1. Specific days gives
     * WEEKS and 1 plus the chosen days. Regular interval takes the unit from the interval choice
     * and the count from the interval detail. The start date and the days are only read when their
     * views are visible.
     */
    private fun onPhysioSessionClick() {
        val name = sessionNameComponent.getComponentValue()
        val frequency = when (frequencyComponentView.getComponentValue().toInt()) {
            0 -> IntervalUnit.DAYS
            1 -> {
                when (intervalComponentView.getComponentValue().toInt()) {
                    0 -> IntervalUnit.DAYS
                    1 -> IntervalUnit.WEEKS
                    2 -> IntervalUnit.MONTHS
                    else -> IntervalUnit.DAYS
                }
            }
            2 -> IntervalUnit.WEEKS
            else -> IntervalUnit.DAYS
        }
        val interval = when (frequencyComponentView.getComponentValue().toInt()) {
            1 -> intervalDetailComponentView.getComponentValue().toInt()
            else -> 1
        }
        val startDate = when (startDateComponentView.isVisible()) {
            // Parsed with the fixed pattern dd/MM/yyyy in Locale.US.
            true -> onlyDate(SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(startDateComponentView.getComponentValue()))
            else -> null
        }
        val daysOfTheWeek = when (specificDaysView.isVisible()) {
            true -> specificDaysView.getComponentValue()
            else -> null
        }
        val times = multipleTimesView.getComponentValue()

        // An empty name stops here without submitting, after the other values have been read.
        if (name.isNullOrEmpty()) return

        physioConstructorViewModel.setPhysioSession(
                AddPhysioTask(
                        scheduleId = null,
                        name = name,
                        intervalUnit = frequency,
                        intervalValue = interval,
                        specificDays = daysOfTheWeek,
                        times = times,
                        beginDate = startDate
                )
        )
    }

    /**
     * Submits only the name and the first time. Unit and value are copied from the schedule, while
     * days and begin date are sent as null. The schedule's exercises, or an empty list, are pushed
     * before the session.
     */
    private fun onPhysioSessionEdit() {
        val name = sessionNameComponent.getComponentValue()
        // Index 0 needs at least one picker; in edit mode onConfigReady sets up exactly one with
        // setNumberOfPickers(1, false).
        val time = multipleTimesView.getComponentValue()[0]

        physioConstructorViewModel.setPhysioExerciseList(editSchedule?.exerciseTherapies.orEmpty())
        physioConstructorViewModel.setPhysioSession(
                AddPhysioTask(
                        scheduleId = editSchedule?.scheduleId,
                        name = name,
                        intervalUnit = editSchedule?.intervalUnit,
                        intervalValue = editSchedule?.intervalValue,
                        specificDays = null,
                        times = listOf(time),
                        beginDate = null
                )
        )
    }

    /**
     * Anything but SUCCESS is ignored, so the edit form is never prefilled without a config. In
     * add mode nothing happens here.
     */
    private fun onConfigReady(config: ApiResponse<ClientConfig>) {
        if (config.responseStatus != ResponseStatus.SUCCESS) return
        editSchedule?.let { schedule ->
            sessionNameComponent.setComponentValue(schedule.name.orEmpty())
            sessionNameComponent.changeState(active = false)

            frequencyComponentView.toGoneVisibility()

            hideAllComponents()

            multipleTimesView.setNumberOfPickers(1, false)
            multipleTimesView.setTimeForPicker(schedule.localStartTime, 0)
            multipleTimesView.changeState(false)
            multipleTimesView.toVisibleVisibility()

            addPhysioSessionBtn.toVisibleVisibility()

            // Cleared before submitting so that a later config emission does not submit the edit a
            // second time.
            if (shouldSkipEditing) {
                shouldSkipEditing = false
                onPhysioSessionEdit()
            }
        }
    }

    /**
     * Resets the three dependent views first, then reveals and opens the one field for the chosen
     * frequency and scrolls to it.
     */
    private fun onFrequencySet(selectedOption: FrequencyUnit) {
        intervalComponentView.toGoneVisibility()
        dailyFrequencyComponentView.toGoneVisibility()
        intervalDetailComponentView.toGoneVisibility()
        val tutorialProperties: HashMap<AnalyticsProperty, Any> = hashMapOf(
                Pair(AnalyticsProperty.TUTORIAL_MODE, !(userViewModel.getUserWithBehavior()?.value?.data?.hasCompletedTutorial ?: false))
        )
        when (selectedOption) {
            FrequencyUnit.EVERY_DAY -> {
                AnalyticsHelper.trackEvent(AnalyticsEvents.EVERY_DAY, tutorialProperties)
                dailyFrequencyComponentView.toVisibleVisibility()
                dailyFrequencyComponentView.setOptions(listOf("1","2","3","4","5","6","7","8","9","10","11","12"))
                dailyFrequencyComponentView.changeState(true)
                scrollToBottom(dailyFrequencyComponentView)
            }
            FrequencyUnit.REGULAR_INTERVAL -> {
                AnalyticsHelper.trackEvent(AnalyticsEvents.REGULAR_INTERVAL, tutorialProperties)
                intervalComponentView.toVisibleVisibility()
                intervalComponentView.changeState(true)
                scrollToBottom(intervalComponentView)
            }
            FrequencyUnit.SPECIFIC_DAYS -> {
                AnalyticsHelper.trackEvent(AnalyticsEvents.SPECIFIC_DAYS, tutorialProperties)
                specificDaysView.toVisibleVisibility()
                specificDaysView.changeState(true)
                scrollToBottom(specificDaysView)
            }
            // The session form offers no as-needed option.
            FrequencyUnit.AS_NEEDED -> {}
        }
    }

    private fun onIntervalSelected(interval: IntervalUnit) {
        AnalyticsHelper.trackEvent(AnalyticsEvents.INTERVAL_PICKER)
        intervalDetailComponentView.toVisibleVisibility()
        // The question names the chosen unit, and the counts run from 1 to 14.
        intervalDetailComponentView.setQuestion(getString(R.string.how_many_interval, getString(interval.stringValue)))
        intervalDetailComponentView.setOptions(listOf("1","2","3","4","5","6","7","8","9","10","11","12","13","14"))
        intervalDetailComponentView.changeState(true)
        scrollToBottom(intervalDetailComponentView)
    }

    /**
     * Any change to the selected days reveals the times-per-day picker; the days themselves are
     * read later from the view.
     */
    private fun onDaysSelectedSet() {
        dailyFrequencyComponentView.toVisibleVisibility()
        dailyFrequencyComponentView.setOptions(listOf("1","2","3","4","5","6","7","8","9","10","11","12"))
        dailyFrequencyComponentView.changeState(true)
        scrollToBottom(dailyFrequencyComponentView)
    }

    private fun onIntervalDetailSelected(value: String) {
        val tutorialProperties: HashMap<AnalyticsProperty, Any> = hashMapOf(
                Pair(AnalyticsProperty.TUTORIAL_MODE, !(userViewModel.getUserWithBehavior()?.value?.data?.hasCompletedTutorial ?: false))
        )
        AnalyticsHelper.trackEvent(AnalyticsEvents.INTERVAL_PICKER, tutorialProperties)
        startDateComponentView.toVisibleVisibility()
        // Defaults the start date to today in the device date format.
        startDateComponentView.setComponentValue(Date().toStringFormat(getString(R.string.device_date_format)))
        startDateComponentView.changeState(true)
        scrollToBottom(startDateComponentView)
    }

    private fun onDailyFrequencySet(value: Int) {
        val tutorialProperties: HashMap<AnalyticsProperty, Any> = hashMapOf(
                Pair(AnalyticsProperty.TUTORIAL_MODE, !(userViewModel.getUserWithBehavior()?.value?.data?.hasCompletedTutorial ?: false)),
                Pair(AnalyticsProperty.LOCATION, dailyFrequencyComponentView.getComponentQuestion())
        )
        AnalyticsHelper.trackEvent(AnalyticsEvents.TASK_COMPONENT_DONE, tutorialProperties)
        multipleTimesView.toVisibleVisibility()
        multipleTimesView.changeState(true)
        // One picker per time of day; the second argument is true only when the frequency is every
        // day (index 0).
        multipleTimesView.setNumberOfPickers(value, frequencyComponentView.getComponentValue().toInt() == 0)
        scrollToBottom(multipleTimesView)
    }

    /**
     * The date is read later from the view, so value is not used here; this step leads to the
     * times-per-day picker.
     */
    private fun onStartDateSet(value: String) {
        dailyFrequencyComponentView.toVisibleVisibility()
        dailyFrequencyComponentView.setOptions(listOf("1","2","3","4","5","6","7","8","9","10","11","12"))
        dailyFrequencyComponentView.changeState(true)
        scrollToBottom(dailyFrequencyComponentView)
    }

    /**
     * Delayed 650 ms so the newly shown view is laid out and its top is known before scrolling.
     * With no target, it scrolls to the end of the scroll view's content.
     */
    private fun scrollToBottom(nextFocusView: View? = null) {
        rootScrollView.postDelayed({
            if (nextFocusView != null) {
                rootScrollView.smoothScrollTo(0, nextFocusView.top)
            } else {
                rootScrollView.smoothScrollTo(0, rootScrollView.getChildAt(0).bottom)
            }
        }, 650)
    }

    /**
     * Injection here runs before onCreate, which needs viewModelFactory.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity().application as TalveNoApplication).appComponent.inject(this)
    }
}

private const val ARG_EDIT_PHYSIO = "argEditPhysio"
private const val ARG_SHOULD_SKIP_EDITING = "argShouldSkip"
