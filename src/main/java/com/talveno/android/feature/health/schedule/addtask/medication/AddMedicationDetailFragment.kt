/*
 * Builds a step-by-step form that either creates a medication schedule or edits an existing one
 * through MedicationScheduleViewModel, then finishes the host activity with RESULT_OK. A schedule
 * model in the arguments selects edit mode; otherwise the fragment runs the add flow for the
 * medication model it was given. In the add flow every component but the frequency question starts
 * hidden, and each component's listener reveals and expands the next one: frequency, then the
 * branch for that frequency, then times, dosage, icon shape, icon color and finally the save
 * button. The save step reads which components are visible to decide which values go into the
 * request, so visibility is the form's real state. Expanding any component collapses the others
 * through closeAllComponents, and the injection in onAttach has to finish before onCreateView
 * builds the view models.
 */
package com.talveno.android.feature.health.schedule.addtask.medication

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
import com.google.gson.Gson
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.LocalDataManager
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.ClientConfig
import com.talveno.android.data.models.DayOfWeek
import com.talveno.android.data.models.FrequencyUnit
import com.talveno.android.data.models.IntervalUnit
import com.talveno.android.data.models.MedicationIcon
import com.talveno.android.data.models.MedicationModel
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.data.models.ScheduleModel
import com.talveno.android.data.models.TaskType
import com.talveno.android.data.models.TimeWindow
import com.talveno.android.feature.common.ClientConfigViewModel
import com.talveno.android.feature.common.UserViewModel
import com.talveno.android.feature.common.base.BaseFragment
import com.talveno.android.feature.customviews.FormComponentDateSelectorView
import com.talveno.android.feature.customviews.FormComponentImageSelectorView
import com.talveno.android.feature.customviews.FormComponentMultipleTimesView
import com.talveno.android.feature.customviews.FormComponentMultipleWeekDaySelectionView
import com.talveno.android.feature.customviews.FormComponentSegmentedControlView
import com.talveno.android.feature.customviews.FormComponentValueSelectorView
import com.talveno.android.feature.customviews.FormComponentWithNumberEntryView
import com.talveno.android.feature.customviews.OnComponentBecameActiveListener
import com.talveno.android.feature.customviews.OnDaysSelectedListener
import com.talveno.android.feature.customviews.OnMedicationIconSelectedListener
import com.talveno.android.feature.customviews.OnNextClickListener
import com.talveno.android.feature.customviews.OnOptionSelectedListener
import com.talveno.android.feature.customviews.OnTimesSelectedListener
import com.talveno.android.feature.customviews.OnValueSelectedListener
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.utils.isVisible
import com.talveno.android.utils.onlyDate
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toStringFormat
import com.talveno.android.utils.toVisibleVisibility
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import net.yslibrary.android.keyboardvisibilityevent.util.UIUtil
import org.threeten.bp.LocalTime
import timber.log.Timber

class AddMedicationDetailFragment : BaseFragment() {

    private lateinit var medNameTv: TextView
    private lateinit var rootScrollView: ScrollView
    /**
     * Unit picker for the regular-interval branch; its componentValue index (0 days, 1 weeks, 2
     * months) is mapped to an IntervalUnit again in onAddMedicationClick.
     */
    private lateinit var intervalComponentView: FormComponentSegmentedControlView
    /**
     * Top-level frequency question. Its componentValue is read as an option index 0..3 in the
     * order set in setupViews, and both onDailyFrequencySet and onAddMedicationClick branch on
     * that index.
     */
    private lateinit var frequencyComponentView2: FormComponentSegmentedControlView
    /**
     * Holds how many interval units lie between doses; its value becomes intervalCount only when
     * the frequency index is 1 (regular interval).
     */
    private lateinit var intervalDetailComponentView: FormComponentValueSelectorView
    /**
     * Doses-per-day selector, shared by the every-day, specific-days and regular-interval
     * branches; the chosen number sets how many time pickers the time component shows.
     */
    private lateinit var dailyFrequencyComponentView: FormComponentValueSelectorView
    private lateinit var specificDaysView: FormComponentMultipleWeekDaySelectionView
    private lateinit var startDateComponentView: FormComponentDateSelectorView
    private lateinit var timeComponentView: FormComponentMultipleTimesView
    private lateinit var dosageComponentView: FormComponentWithNumberEntryView
    /**
     * Icon shape selector, fed only with icons whose color is "white" in onMedicationIconsReady.
     */
    private lateinit var imageSelectionComponentView: FormComponentImageSelectorView
    /**
     * Icon color selector, fed with every icon that shares the chosen shape's type; its selected
     * MedicationIcon supplies the medicationIconId that is saved.
     */
    private lateinit var colorSelectionComponentView: FormComponentImageSelectorView
    private lateinit var addMedicationBtn: Button

    /**
     * Filled in onAttach, before onCreateView uses it to create the view models.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelFactory
    @Inject
    lateinit var localDataManager: LocalDataManager

    lateinit var configViewModel: ClientConfigViewModel
    lateinit var medicationViewModel: MedicationViewModel
    lateinit var userViewModel: UserViewModel
    lateinit var medicationScheduleViewModel: MedicationScheduleViewModel


    /**
     * Medication being scheduled in add mode; onAddMedicationClick requires it and its
     * medicationId to be non-null and throws NullPointerException otherwise.
     */
    var medicationModel: MedicationModel? = null
    /**
     * Existing schedule being edited; a non-null value is what isEditMode checks, so setting it
     * switches the whole fragment into the edit layout and save path.
     */
    var scheduleModel: ScheduleModel? = null

    companion object {

        @JvmStatic
        fun newInstance(medicationModel: MedicationModel?, scheduleModel: ScheduleModel?) =
                AddMedicationDetailFragment().apply {
                    // Models travel as Gson JSON strings in the arguments Bundle, and a null model
                    // simply leaves its key out, which onCreate checks with containsKey. Because
                    // fragment arguments are saved and restored with the fragment, the models are
                    // rebuilt from this JSON after recreation as well.
                    arguments = Bundle().apply {
                        if (medicationModel != null) {
                            putString("argMedicationModel", Gson().toJson(medicationModel))
                        }
                        if (scheduleModel != null) {
                            putString("argScheduleModel", Gson().toJson(scheduleModel))
                        }
                    }
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before onCreateView, so isEditMode already reflects the arguments when the view is
        // built.
        arguments?.let {
            if (it.containsKey("argMedicationModel")) {
                medicationModel = Gson().fromJson(it.getString("argMedicationModel"), MedicationModel::class.java)
            }
            if (it.containsKey("argScheduleModel")) {
                scheduleModel = Gson().fromJson(it.getString("argScheduleModel"), ScheduleModel::class.java)
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_add_medication_detail, container, false)
        configViewModel = ViewModelProviders.of(
                this,
                viewModelFactory
        ).get(ClientConfigViewModel::class.java)

        medicationViewModel = ViewModelProviders.of(
                this,
                viewModelFactory
        ).get(MedicationViewModel::class.java)
        medicationScheduleViewModel = ViewModelProviders.of(
                this,
                viewModelFactory
        ).get(MedicationScheduleViewModel::class.java)

        userViewModel = ViewModelProviders.of(this, viewModelFactory).get(UserViewModel::class.java)

        // The config observer is bound to viewLifecycleOwner, so it stops delivering once the view
        // is destroyed.
        configViewModel.getClientConfig().observe(viewLifecycleOwner) {
            onConfigReady(it)
        }
        // Icons can arrive after the form is set up; onMedicationIconsReady fills the shape
        // selector and, in edit mode, preselects the existing icon whenever the data comes.
        medicationViewModel.medIcons.observe(viewLifecycleOwner) {
            onMedicationIconsReady(it)
        }

        // Emissions are ignored here; the analytics handlers read the user only through
        // getUserWithBehavior()?.value at the moment they run.
        userViewModel.getUserWithBehavior()?.observe(viewLifecycleOwner) {
        }


        // Views must be looked up before either setup path touches the lateinit fields; reaching
        // any of them earlier throws UninitializedPropertyAccessException.
        initializeViews(view)

        if (isEditMode()) {
            setupViewForEdit(view)
        } else {
            setupViews(view)
        }


        return view
    }

    private fun initializeViews(rootView: View) {
        rootScrollView = rootView.findViewById(R.id.rootScrollView)
        medNameTv = rootView.findViewById(R.id.medNameTv)
        frequencyComponentView2 = rootView.findViewById(R.id.frequencyComponentView2)
        intervalComponentView = rootView.findViewById(R.id.intervalComponentView)
        intervalDetailComponentView = rootView.findViewById(R.id.intervalDetailComponentView)
        specificDaysView = rootView.findViewById(R.id.specificDaysView)
        dailyFrequencyComponentView = rootView.findViewById(R.id.dailyFrequencyComponentView)
        startDateComponentView = rootView.findViewById(R.id.startDateComponentView)
        timeComponentView = rootView.findViewById(R.id.multipleTimesView)
        dosageComponentView = rootView.findViewById(R.id.dosageComponentView)
        imageSelectionComponentView = rootView.findViewById(R.id.imageSelectionComponentView)
        colorSelectionComponentView = rootView.findViewById(R.id.colorSelectionComponentView)
        addMedicationBtn = rootView.findViewById(R.id.addMedicationBtn)
    }

    /**
     * Collapses every form component except the one passed in; with the default null all of them
     * collapse. Each component's became-active listener passes itself, so only one section is
     * expanded at a time. The comparison is by reference to the view fields, so only a view passed
     * from this class keeps its state.
     */
    private fun closeAllComponents(mantainExpandedComponent: View? = null) {
        if (mantainExpandedComponent != frequencyComponentView2) {
            frequencyComponentView2.changeState(false)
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
        if (mantainExpandedComponent != timeComponentView) {
            timeComponentView.changeState(false)
        }
        if (mantainExpandedComponent != dosageComponentView) {
            dosageComponentView.changeState(false)
        }
        if (mantainExpandedComponent != imageSelectionComponentView) {
            imageSelectionComponentView.changeState(false)
        }
        if (mantainExpandedComponent != colorSelectionComponentView) {
            colorSelectionComponentView.changeState(false)
        }
    }

    /**
     * Resets the add flow to its starting point: every component below the frequency question, and
     * the save button, becomes gone. Because onAddMedicationClick picks values by visibility, this
     * reset on every frequency change is what keeps values from a previously chosen branch out of
     * the request.
     */
    private fun hideAllComponents() {
        intervalComponentView.toGoneVisibility()
        intervalDetailComponentView.toGoneVisibility()
        dailyFrequencyComponentView.toGoneVisibility()
        specificDaysView.toGoneVisibility()
        startDateComponentView.toGoneVisibility()
        timeComponentView.toGoneVisibility()
        dosageComponentView.toGoneVisibility()
        imageSelectionComponentView.toGoneVisibility()
        colorSelectionComponentView.toGoneVisibility()
        addMedicationBtn.toGoneVisibility()
    }

    /**
     * Wires the add flow. Every listener set here reveals the next step, so the order users see is
     * fixed by these callbacks rather than by the layout.
     */
    private fun setupViews(rootView: View) {
        medNameTv.text = medicationModel?.shortName

        hideAllComponents()


        // The option order is significant: indexes 0..3 here must match the when blocks below and
        // the index mapping in onAddMedicationClick.
        frequencyComponentView2.setOptions(
                listOf(
                        getString(FrequencyUnit.EVERY_DAY.getSingleLineStringValue()),
                        getString(FrequencyUnit.REGULAR_INTERVAL.getSingleLineStringValue()),
                        getString(FrequencyUnit.SPECIFIC_DAYS.getSingleLineStringValue()),
                        getString(FrequencyUnit.AS_NEEDED.getSingleLineStringValue())
                )
        )
        frequencyComponentView2.changeState(true)
        frequencyComponentView2.setOnOptionSelectedListener(object: OnOptionSelectedListener {
            override fun onOptionSelected(optionIndex: Int) {
                // Hides everything first so that switching frequency midway, for example from
                // specific days to as needed, drops the old branch's components before the new
                // branch is shown.
                hideAllComponents()
                when(optionIndex) {
                    0 -> onFrequencySet(FrequencyUnit.EVERY_DAY)
                    1 -> onFrequencySet(FrequencyUnit.REGULAR_INTERVAL)
                    2 -> onFrequencySet(FrequencyUnit.SPECIFIC_DAYS)
                    3 -> onFrequencySet(FrequencyUnit.AS_NEEDED)
                    else -> onFrequencySet(FrequencyUnit.EVERY_DAY)
                }
            }

        })
        frequencyComponentView2.setOnComponentBecameActiveListener(object : OnComponentBecameActiveListener {
            override fun onComponentBecameActive() {
                closeAllComponents(frequencyComponentView2)
            }

        })

        // Order must match the index mapping in onAddMedicationClick: 0 days, 1 weeks, 2 months.
        intervalComponentView.setOptions(
                listOf(
                        getString(IntervalUnit.DAYS.stringValue),
                        getString(IntervalUnit.WEEKS.stringValue),
                        getString(IntervalUnit.MONTHS.stringValue)
                )
        )
        intervalComponentView.setOnOptionSelectedListener(object : OnOptionSelectedListener {
            override fun onOptionSelected(optionIndex: Int) {
                when(optionIndex) {
                    0 -> onIntervalSelected(IntervalUnit.DAYS)
                    1 -> onIntervalSelected(IntervalUnit.WEEKS)
                    2 -> onIntervalSelected(IntervalUnit.MONTHS)
                    else -> onIntervalSelected(IntervalUnit.DAYS)
                }
            }

        })
        intervalComponentView.setOnComponentBecameActiveListener(object : OnComponentBecameActiveListener {

            override fun onComponentBecameActive() {
                closeAllComponents(intervalComponentView)
            }

        })

        specificDaysView.setOnDaysSelectedListener(object: OnDaysSelectedListener {
            override fun onDaysSelected(days: List<DayOfWeek>) {
                // The chosen days are not used here; specificDaysView.componentValue is read again
                // at save time.
                onDaysSelectedSet()
            }

        })
        specificDaysView.setOnComponentBecameActiveListener(object : OnComponentBecameActiveListener {
            override fun onComponentBecameActive() {
                closeAllComponents(specificDaysView)
            }
        })

        intervalDetailComponentView.setOnValueSelectedListener(object: OnValueSelectedListener {
            override fun onValueSelected(value: String) {
                onIntervalDetailSelected(value)
            }
        })
        intervalDetailComponentView.setOnComponentBecameActiveListener(object : OnComponentBecameActiveListener {
            override fun onComponentBecameActive() {
                closeAllComponents(intervalDetailComponentView)
            }
        })

        dailyFrequencyComponentView.setOnValueSelectedListener(object: OnValueSelectedListener {
            override fun onValueSelected(value: String) {
                // Integer.parseInt throws NumberFormatException for non-numeric text; the options
                // offered are only "1" to "12".
                onDailyFrequencySet(Integer.parseInt(value))
            }
        })
        dailyFrequencyComponentView.setOnComponentBecameActiveListener(object : OnComponentBecameActiveListener {
            override fun onComponentBecameActive() {
                closeAllComponents(dailyFrequencyComponentView)
            }
        })

        startDateComponentView.setOnNextClickListener(object: OnNextClickListener {
            override fun onNextClick(selectedOption: String) {
                onStartDateSet(selectedOption)
            }
        })
        startDateComponentView.setOnComponentBecameActiveListener(object : OnComponentBecameActiveListener {
            override fun onComponentBecameActive() {
                closeAllComponents(startDateComponentView)
            }
        })

        timeComponentView.setOnTimesSelectedListener(object: OnTimesSelectedListener {
            override fun onTimesSelected(selectedTimes: List<LocalTime>) {
                onTimeSet(selectedTimes)
            }
        })
        timeComponentView.setOnComponentBecameActiveListener(object : OnComponentBecameActiveListener {
            override fun onComponentBecameActive() {
            closeAllComponents(timeComponentView)
        }
        })

        // Fills the question template with the medication's dosage type and short name from the
        // add-mode model.
        val dosageQuestion = getString(R.string.medication_dosage, medicationModel?.dosageType, medicationModel?.shortName)
        dosageComponentView.question = dosageQuestion
        dosageComponentView.setOnNextClickListener(object: OnNextClickListener {
            override fun onNextClick(selectedOption: String) {
                onDosageSet(selectedOption)
            }
        })
        dosageComponentView.setOnComponentBecameActiveListener(object : OnComponentBecameActiveListener {
            override fun onComponentBecameActive() {
                closeAllComponents(dosageComponentView)
            }
        })

        imageSelectionComponentView.setOnMedicationIconSelectedListener(object: OnMedicationIconSelectedListener {
            override fun onMedicationIconSelected(iconSelected: MedicationIcon) {
                onMedicationIconSet(iconSelected)
            }

            // Changing the shape before the color step is open does nothing, so the flow does not
            // jump ahead; once the color selector is visible, a shape change refreshes its color
            // options to the new shape.
            override fun onMedicationIconChanged(iconSelected: MedicationIcon) {
                if (colorSelectionComponentView.isVisible()) {
                    onMedicationIconSet(iconSelected)
                }
            }

        })
        imageSelectionComponentView.setOnComponentBecameActiveListener(object : OnComponentBecameActiveListener {
            override fun onComponentBecameActive() {
                closeAllComponents(imageSelectionComponentView)
            }
        })

        colorSelectionComponentView.setOnMedicationIconSelectedListener(object: OnMedicationIconSelectedListener {
            override fun onMedicationIconSelected(iconSelected: MedicationIcon) {
                onMedicationIconColorSet(iconSelected)
            }

            // A color change after the first pick needs no further step; the save button is
            // already visible and the selection is read at save time.
            override fun onMedicationIconChanged(iconSelected: MedicationIcon) {
            }
        })
        colorSelectionComponentView.setOnComponentBecameActiveListener(object : OnComponentBecameActiveListener {
            override fun onComponentBecameActive() {
                closeAllComponents(colorSelectionComponentView)
            }
        })

        addMedicationBtn.setOnClickListener { onAddMedicationClick() }

    }

    /**
     * Edit mode only allows changing the single start time, the dosage and the icon; frequency,
     * interval, start date and days stay hidden and are not sent. The dosage, icon and color
     * components are collapsed but not hidden here, and the save button is re-labelled and routed
     * to onUpdateMedicationClick.
     */
    private fun setupViewForEdit(rootView: View) {
        // Uses the first medication action of the schedule for the name, dosage, icon and ids; any
        // later actions are not shown or edited.
        medNameTv.text = scheduleModel?.medicationActions?.firstOrNull()?.medication?.shortName
        frequencyComponentView2.toGoneVisibility()
        intervalComponentView.toGoneVisibility()
        intervalDetailComponentView.toGoneVisibility()
        dailyFrequencyComponentView.toGoneVisibility()
        startDateComponentView.toGoneVisibility()
        specificDaysView.toGoneVisibility()
        dosageComponentView.changeState(false)
        imageSelectionComponentView.changeState(false)
        colorSelectionComponentView.changeState(false)

        timeComponentView.changeState(true)
        // One picker only, matching onUpdateMedicationClick, which sends startTimes[0].
        timeComponentView.setNumberOfPickers(1, false)


        // As-needed schedules have no start time, so the time component is hidden and its
        // listeners are never attached.
        if (scheduleModel?.intervalUnit == IntervalUnit.AS_NEEDED) {
            timeComponentView.toGoneVisibility()
        } else {
            timeComponentView.setTimeForPicker(scheduleModel?.localStartTime, 0)
            timeComponentView.setOnTimesSelectedListener(object: OnTimesSelectedListener {
                override fun onTimesSelected(selectedTimes: List<LocalTime>) {
                    onTimeSet(selectedTimes)
                }
            })
            timeComponentView.setOnComponentBecameActiveListener(object : OnComponentBecameActiveListener {
                override fun onComponentBecameActive() {
                    closeAllComponents(timeComponentView)
                }
            })
        }

        val dosageQuestion = getString(R.string.medication_dosage,
                scheduleModel?.medicationActions?.firstOrNull()?.medication?.dosageType,
                scheduleModel?.medicationActions?.firstOrNull()?.medication?.shortName)
        dosageComponentView.question = dosageQuestion
        dosageComponentView.componentValue = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US)).format(scheduleModel?.medicationActions?.firstOrNull()?.dosageAmount ?: 0.0)
        dosageComponentView.setOnNextClickListener(object: OnNextClickListener {
            override fun onNextClick(selectedOption: String) {
                onDosageSet(selectedOption)
            }
        })
        dosageComponentView.setOnComponentBecameActiveListener(object : OnComponentBecameActiveListener {
            override fun onComponentBecameActive() {
                closeAllComponents(dosageComponentView)
            }
        })

        imageSelectionComponentView.setOnMedicationIconSelectedListener(object: OnMedicationIconSelectedListener {
            override fun onMedicationIconSelected(iconSelected: MedicationIcon) {
                onMedicationIconSet(iconSelected)
            }

            // Unlike the add flow, any shape change refreshes the color options at once, since
            // every edit component is already available.
            override fun onMedicationIconChanged(iconSelected: MedicationIcon) {
                onMedicationIconSet(iconSelected)
            }

        })
        imageSelectionComponentView.setOnComponentBecameActiveListener(object : OnComponentBecameActiveListener {
            override fun onComponentBecameActive() {
                closeAllComponents(imageSelectionComponentView)
            }
        })

        colorSelectionComponentView.setOnMedicationIconSelectedListener(object: OnMedicationIconSelectedListener {
            override fun onMedicationIconSelected(iconSelected: MedicationIcon) {
                onMedicationIconColorSet(iconSelected)
            }

            override fun onMedicationIconChanged(iconSelected: MedicationIcon) {
            }
        })
        colorSelectionComponentView.setOnComponentBecameActiveListener(object : OnComponentBecameActiveListener {
            override fun onComponentBecameActive() {
                closeAllComponents(colorSelectionComponentView)
            }
        })

        addMedicationBtn.text = getString(R.string.save_medication)

        addMedicationBtn.setOnClickListener { onUpdateMedicationClick() }

    }

    /**
     * Splits the icon list two ways: white icons serve as the shape choices, and all icons of one
     * type serve as that shape's color choices. A null data list gives empty options rather than
     * failing.
     */
    private fun onMedicationIconsReady(medicationIcons: ApiResponse<List<MedicationIcon>>) {
        Timber.d("ICONS: ${medicationIcons.data.toString()}")
        val whiteIcons = medicationIcons.data?.filter { it.color == "white" } ?: listOf()
        imageSelectionComponentView.setImageOptions(whiteIcons)
        if (isEditMode()) {
            // Preselects the white icon of the same type as the schedule's current icon; if none
            // matches, firstOrNull passes null.
            imageSelectionComponentView.setComponentValue(
                    whiteIcons.firstOrNull { it.type == scheduleModel?.medicationActions?.firstOrNull()?.medicationIcon?.type }
            )

            // Offers every color of the current icon's type and selects the schedule's own icon,
            // so saving without changes keeps the same medicationIconId.
            colorSelectionComponentView.setImageOptions(
                    medicationIcons.data?.filter { scheduleModel?.medicationActions?.firstOrNull()?.medicationIcon?.type == it.type } ?: listOf()
            )
            colorSelectionComponentView.componentValue = scheduleModel?.medicationActions?.firstOrNull()?.medicationIcon
        }
    }

    /**
     * Opens the first step of the chosen frequency branch. Every day and specific days both lead
     * to the doses-per-day selector, regular interval goes through unit, count and start date
     * first, and as needed skips straight to dosage, so no times or dates are collected.
     */
    private fun onFrequencySet(selectedOption: FrequencyUnit) {
        // These three are already gone after hideAllComponents in the option listener.
        dailyFrequencyComponentView.toGoneVisibility()
        intervalComponentView.toGoneVisibility()
        intervalDetailComponentView.toGoneVisibility()

        if (selectedOption != FrequencyUnit.AS_NEEDED){
            // As needed moves straight to the dosage field, which opens the keyboard, so the
            // keyboard is left alone in that case.
            UIUtil.hideKeyboard(requireActivity())
        }

        // TUTORIAL_MODE is true whenever the user, their data or the flag is unknown, because only
        // an explicit true counts as a completed tutorial. The same map goes with both the
        // component-done event and the branch event.
        val hashMap = hashMapOf(
                AnalyticsProperty.TUTORIAL_MODE to (userViewModel.getUserWithBehavior()?.value?.data?.hasCompletedTutorial != true),
                AnalyticsProperty.LOCATION to frequencyComponentView2.componentQuestion,
        )

        AnalyticsHelper.trackEvent(AnalyticsEvents.TASK_COMPONENT_DONE, hashMap)

        when (selectedOption) {
            FrequencyUnit.EVERY_DAY -> {
                AnalyticsHelper.trackEvent(AnalyticsEvents.EVERY_DAY, hashMap)

                dailyFrequencyComponentView.toVisibleVisibility()
                dailyFrequencyComponentView.setOptions(listOf("1","2","3","4","5","6","7","8","9","10","11","12"))
                dailyFrequencyComponentView.changeState(true)
            }
            FrequencyUnit.REGULAR_INTERVAL -> {
                AnalyticsHelper.trackEvent(AnalyticsEvents.REGULAR_INTERVAL, hashMap)

                intervalComponentView.toVisibleVisibility()
                intervalComponentView.changeState(true)
            }
            FrequencyUnit.SPECIFIC_DAYS -> {
                AnalyticsHelper.trackEvent(AnalyticsEvents.SPECIFIC_DAYS, hashMap)

                specificDaysView.toVisibleVisibility()
                specificDaysView.changeState(true)
            }
            FrequencyUnit.AS_NEEDED -> {
                AnalyticsHelper.trackEvent(AnalyticsEvents.AS_NEEDED, hashMap)

                dosageComponentView.toVisibleVisibility()
                dosageComponentView.changeState(true)

                // Focus is requested immediately and again after 500 ms, after the delayed scroll
                // in scrollToBottom, so the field can take focus and show the keyboard once it has
                // been scrolled into view.
                dosageComponentView.requestFocusAndShowKeyboard()

                scrollToBottom()
                dosageComponentView.postDelayed({
                    dosageComponentView.requestFocusAndShowKeyboard()
                }, 500)
            }
            else -> {}
        }

    }

    /**
     * Reveals the count selector with a question that names the chosen unit, then expands it.
     */
    private fun onIntervalSelected(interval: IntervalUnit) {
        val hashMap = hashMapOf(
                AnalyticsProperty.TUTORIAL_MODE to (userViewModel.getUserWithBehavior()?.value?.data?.hasCompletedTutorial != true),
                AnalyticsProperty.LOCATION to intervalComponentView.componentQuestion,
        )
        AnalyticsHelper.trackEvent(AnalyticsEvents.INTERVAL_PICKER, hashMap)
        AnalyticsHelper.trackEvent(AnalyticsEvents.TASK_COMPONENT_DONE, hashMap)

        intervalDetailComponentView.toVisibleVisibility()

        val question = getString(R.string.how_many_interval, getString(interval.stringValue))

        intervalDetailComponentView.question = question
        // Offers between 1 and 14 units between doses.
        intervalDetailComponentView.setOptions(listOf("1","2","3","4","5","6","7","8","9","10","11","12","13","14"))
        intervalDetailComponentView.changeState(true)
    }

    /**
     * Specific days skip the start-date step and go straight to doses per day; the selected days
     * are read only when saving.
     */
    private fun onDaysSelectedSet() {
        val hashMap = hashMapOf(
                AnalyticsProperty.TUTORIAL_MODE to (this.userViewModel.getUserWithBehavior()?.value?.data?.hasCompletedTutorial != true),
                AnalyticsProperty.LOCATION to specificDaysView.componentQuestion,
        )
        AnalyticsHelper.trackEvent(AnalyticsEvents.INTERVAL_PICKER, hashMap)
        AnalyticsHelper.trackEvent(AnalyticsEvents.TASK_COMPONENT_DONE, hashMap)

        dailyFrequencyComponentView.toVisibleVisibility()
        dailyFrequencyComponentView.setOptions(listOf("1","2","3","4","5","6","7","8","9","10","11","12"))
        dailyFrequencyComponentView.changeState(true)

    }

    /**
     * The value argument is not used; the count is read from the component at save time. The start
     * date defaults to today, written with device_date_format, the same pattern
     * onAddMedicationClick parses it with.
     */
    private fun onIntervalDetailSelected(value: String) {
        val hashMap = hashMapOf(
                AnalyticsProperty.TUTORIAL_MODE to (this.userViewModel.getUserWithBehavior()?.value?.data?.hasCompletedTutorial != true),
                AnalyticsProperty.LOCATION to intervalDetailComponentView.componentQuestion,
        )
        AnalyticsHelper.trackEvent(AnalyticsEvents.INTERVAL_PICKER, hashMap)
        AnalyticsHelper.trackEvent(AnalyticsEvents.TASK_COMPONENT_DONE, hashMap)

        startDateComponentView.toVisibleVisibility()
        startDateComponentView.componentValue = (Date()).toStringFormat(getString(R.string.device_date_format))
        startDateComponentView.changeState(true)

    }

    /**
     * Shows one time picker per dose, value of 1 to 12. The second argument to setNumberOfPickers
     * is true only when the frequency index is 0 (every day).
     */
    private fun onDailyFrequencySet(value: Int) {
        val hashMap = hashMapOf(
                AnalyticsProperty.TUTORIAL_MODE to (this.userViewModel.getUserWithBehavior()?.value?.data?.hasCompletedTutorial != true),
                AnalyticsProperty.LOCATION to dailyFrequencyComponentView.componentQuestion,
        )
        AnalyticsHelper.trackEvent(AnalyticsEvents.TIMER_PER_DAY_PICKER, hashMap)
        AnalyticsHelper.trackEvent(AnalyticsEvents.TASK_COMPONENT_DONE, hashMap)

        timeComponentView.toVisibleVisibility()
        timeComponentView.changeState(true)
        timeComponentView.setNumberOfPickers(value, frequencyComponentView2.componentValue.toInt() == 0)
        // Reads a locally stored TimeWindow and looks up its "MEDICATION" entry; a missing object,
        // a missing entry or a value of 0 or less shows no warning.
        val timeWindow: TimeWindow? = localDataManager.getObject("keyGroupConfiguration", TimeWindow::class.java)
        val timeWindowParsed = timeWindow?.timeWindow?.get("MEDICATION")
        if (timeWindowParsed != null && timeWindowParsed > 0) {
            val minutes: String = getString(R.string.minutes)
            // For a stored window of 30, the template receives "30" plus a space and the localized
            // minutes word.
            val message = getString(R.string.add_task_time_window_warning, timeWindowParsed.toString() + " " + minutes)
            timeComponentView.setTimeWindowMessage(message)
        }

        scrollToBottom()

    }

    /**
     * The chosen date text is not used here; onAddMedicationClick reads the component and parses
     * it again.
     */
    private fun onStartDateSet(selectedOption: String) {
        val hashMap = hashMapOf(
                AnalyticsProperty.TUTORIAL_MODE to (this.userViewModel.getUserWithBehavior()?.value?.data?.hasCompletedTutorial != true),
                AnalyticsProperty.LOCATION to startDateComponentView.componentQuestion,
        )
        AnalyticsHelper.trackEvent(AnalyticsEvents.TASK_COMPONENT_DONE, hashMap)

        dailyFrequencyComponentView.toVisibleVisibility()
        dailyFrequencyComponentView.setOptions(listOf("1","2","3","4","5","6","7","8","9","10","11","12"))
        dailyFrequencyComponentView.changeState(true)

        scrollToBottom()
    }

    /**
     * Used by both flows; the selected times are only logged here and read again from the
     * component at save time.
     */
    private fun onTimeSet(selectedTimes: List<LocalTime>) {
        val hashMap = hashMapOf(
                AnalyticsProperty.TUTORIAL_MODE to (this.userViewModel.getUserWithBehavior()?.value?.data?.hasCompletedTutorial != true),
        )
        AnalyticsHelper.trackEvent(AnalyticsEvents.TIME_PICKER, hashMap)

        Timber.d("SELECTED TIMES: $selectedTimes")
        dosageComponentView.toVisibleVisibility()
        dosageComponentView.changeState(true)

        dosageComponentView.requestFocusAndShowKeyboard()

        scrollToBottom()
        dosageComponentView.postDelayed({
            dosageComponentView.requestFocusAndShowKeyboard()
        }, 500)
    }

    /**
     * The entered text is ignored here; the dosage is read and parsed again from the component
     * when saving.
     */
    private fun onDosageSet(selectedOption: String) {
        val hashMap = hashMapOf(
                AnalyticsProperty.TUTORIAL_MODE to (this.userViewModel.getUserWithBehavior()?.value?.data?.hasCompletedTutorial != true),
                AnalyticsProperty.LOCATION to dosageComponentView.componentQuestion,
        )
        AnalyticsHelper.trackEvent(AnalyticsEvents.MEDICATION_UNIT, hashMap)
        AnalyticsHelper.trackEvent(AnalyticsEvents.TASK_COMPONENT_DONE, hashMap)

        imageSelectionComponentView.toVisibleVisibility()
        imageSelectionComponentView.changeState(true)

        scrollToBottom()
    }

    private fun onMedicationIconSet(iconSelected: MedicationIcon) {
        val hashMap = hashMapOf(
                AnalyticsProperty.TUTORIAL_MODE to (this.userViewModel.getUserWithBehavior()?.value?.data?.hasCompletedTutorial != true),
                AnalyticsProperty.LOCATION to imageSelectionComponentView.question,
        )
        AnalyticsHelper.trackEvent(AnalyticsEvents.MEDICATION_ICON, hashMap)
        AnalyticsHelper.trackEvent(AnalyticsEvents.TASK_COMPONENT_DONE, hashMap)

        colorSelectionComponentView.toVisibleVisibility()
        colorSelectionComponentView.changeState(true)

        // Offers the color variants of the chosen shape, taken from the icons already loaded; if
        // they have not arrived yet the list is empty.
        val list = medicationViewModel.medIcons.value?.data?.filter { iconSelected.type == it.type } ?: emptyList()
        colorSelectionComponentView.setImageOptions(list)

        scrollToBottom()
    }

    private fun onMedicationIconColorSet(iconSelected: MedicationIcon) {
        val hashMap = hashMapOf(
                AnalyticsProperty.TUTORIAL_MODE to (this.userViewModel.getUserWithBehavior()?.value?.data?.hasCompletedTutorial != true),
                AnalyticsProperty.LOCATION to colorSelectionComponentView.question,
        )
        AnalyticsHelper.trackEvent(AnalyticsEvents.MEDICATION_ICON_COLOR, hashMap)
        AnalyticsHelper.trackEvent(AnalyticsEvents.TASK_COMPONENT_DONE, hashMap)

        // The save button appears only after a color is picked, which is the last step of both
        // flows.
        addMedicationBtn.toVisibleVisibility()
        scrollToBottom()
    }

    /**
     * Defers the scroll by 200 ms through the view's message queue, so that components made
     * visible just before have been laid out and fullScroll reaches the new bottom.
     */
    private fun scrollToBottom() {
        rootScrollView.postDelayed({
            rootScrollView.fullScroll(View.FOCUS_DOWN)
        }, 200)
    }

    /**
     * Injection runs here, before onCreate and onCreateView, so viewModelFactory and
     * localDataManager are set by the time they are used. It requires the host activity's
     * application to be TalveNoApplication, otherwise the cast throws ClassCastException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val app = requireActivity().application as TalveNoApplication
        app.appComponent.inject(this)
    }

    /**
     * Builds the add request from whichever components are visible. For every day: DAYS, count 1,
     * no start date or days. For regular interval with weeks chosen: WEEKS, with the count read
     * from the interval detail and the chosen start date. For specific days: WEEKS, count 1 and
     * the selected days. For as needed: AS_NEEDED and a single null start time.
     */
    private fun onAddMedicationClick() {
        val intervalUnit = when(frequencyComponentView2.componentValue.toInt()) {
            0 -> IntervalUnit.DAYS
            1 -> {
                when(intervalComponentView.componentValue.toInt()) {
                    0 -> IntervalUnit.DAYS
                    1 -> IntervalUnit.WEEKS
                    2 -> IntervalUnit.MONTHS
                    else -> IntervalUnit.DAYS
                }
            }
            2 -> IntervalUnit.WEEKS
            3 -> IntervalUnit.AS_NEEDED
            else -> IntervalUnit.DAYS
        }
        // Only regular interval has a count of its own; every other frequency sends 1.
        val intervalCount = if (frequencyComponentView2.componentValue.toInt() == 1) intervalDetailComponentView.componentValue.toInt() else 1

        // Only the regular-interval branch shows the start date. SimpleDateFormat.parse throws
        // ParseException if the text does not match device_date_format.
        val startDate: String? = if (startDateComponentView.isVisible()) {
            val dateStringText = startDateComponentView.componentValue
            val formatter = SimpleDateFormat(getString(R.string.device_date_format), Locale.US)
            formatter.parse(dateStringText).onlyDate()
        } else {
            null
        }

        val daysOfWeek: List<DayOfWeek>? = if (specificDaysView.isVisible())  specificDaysView.componentValue else null


        val startTimes = if (timeComponentView.isVisible()) {
            timeComponentView.componentValue
        } else {
            // One null entry stands for "no start time" when the time component is hidden, which
            // happens in the as-needed branch.
            listOf(null)
        }
        val dosage = dosageComponentView.componentValue
        // The color selector's value is the icon that is saved, so the button shown after the
        // color step must not be reachable before a color is picked.
        val medicationIcon = colorSelectionComponentView.getComponentValue()

        // The progress dialog is shown here and hidden again in onMedicationAdded.
        getProgressDialog()?.setMessage(getString(R.string.adding_med))
        showLoading()

        val medicationScheduleViewModel = this.medicationScheduleViewModel

        medicationScheduleViewModel.addMedicationSchedule(
                medicationModel?.medicationId!!,
                intervalUnit,
                intervalCount,
                startDate,
                daysOfWeek,
                startTimes,
                dosage.toDoubleOrNull() ?: 1.0,
                medicationIcon.medicationIconId
        )?.observe(viewLifecycleOwner) { onMedicationAdded(it) }
    }

    /**
     * Sends only the first time, the dosage and the icon for the schedule's first medication
     * action. scheduleModel and that action's medicationId must be non-null, or the !! operators
     * throw NullPointerException.
     */
    private fun onUpdateMedicationClick() {
        val startTimes = if (scheduleModel?.intervalUnit != IntervalUnit.AS_NEEDED) {
            timeComponentView.componentValue
        } else {
            listOf(null)
        }
        // Unparseable or empty dosage text is sent as 1.0.
        val dosage = dosageComponentView.componentValue.toDoubleOrNull() ?: 1.0
        val medicationIcon = colorSelectionComponentView.getComponentValue()

        Timber.d("Times: ${startTimes}\ndosage: $dosage\nMedIcon: $medicationIcon")

        getProgressDialog()?.setMessage(getString(R.string.updating_medication))
        showLoading()

        val analyticsUpdateScheduleData = hashMapOf(
                AnalyticsProperty.MED_TIMES to if (startTimes.isNotEmpty() && startTimes[0] != null) startTimes[0].toString() else ""
        )
        AnalyticsHelper.trackEvent(AnalyticsEvents.MEDICATION_EDITED, analyticsUpdateScheduleData)

        val medicationScheduleViewModel = this.medicationScheduleViewModel

        medicationScheduleViewModel.editMedicationSchedule(
                scheduleModel!!.scheduleId,
                scheduleModel?.medicationActions?.firstOrNull()?.medicationActionId,
                scheduleModel?.medicationActions?.firstOrNull()?.medicationId!!,
                dosage,
                startTimes[0],
                medicationIcon.medicationIconId
        ).observe(viewLifecycleOwner) { onMedicationUpdated(it) }
    }

    /**
     * On success the host activity is finished with RESULT_OK, and the "scheduleAddedAsNeeded"
     * extra is set to true if any returned schedule is as needed; on failure the fragment stays
     * open and shows the server message. The task-added event is tracked whatever the response
     * status.
     */
    private fun onMedicationAdded(schedules: ApiResponse<List<ScheduleModel>>) {
        AnalyticsHelper.trackEvent(AnalyticsEvents.TASK_ADDED, mapOf(AnalyticsProperty.TASK_TYPE to TaskType.MEDICATION))
        hideLoading()
        if (schedules.responseStatus == ResponseStatus.SUCCESS) {
            Timber.w("Added ${schedules.data?.size.toString()} schedules")
            if (schedules.data?.any { it.intervalUnit == IntervalUnit.AS_NEEDED } == true) {
                Timber.w("AN as needed medication was added")
                val intent = Intent().apply { putExtra("scheduleAddedAsNeeded", true) }
                activity?.setResult(Activity.RESULT_OK, intent)
            } else {
                activity?.setResult(Activity.RESULT_OK)
            }
            activity?.finish()
        } else {
            showMessage(getString(R.string.error), schedules.message)
        }
    }

    /**
     * On success finishes the host activity with RESULT_OK and no extras; on failure stays open
     * and shows the error message.
     */
    private fun onMedicationUpdated(schedule: ApiResponse<ScheduleModel>) {
        hideLoading()
        if (schedule.isSuccess) {
            activity?.setResult(Activity.RESULT_OK)
            activity?.finish()
        } else {
            showMessage(getString(R.string.error), schedule.message)
        }

    }

    private fun onConfigReady(clientConfig: ApiResponse<ClientConfig>) {
    }

    /**
     * Edit mode depends only on a schedule model having been passed, so a call that passes both
     * models runs the edit flow.
     */
    private fun isEditMode(): Boolean {
        return scheduleModel != null
    }
}
