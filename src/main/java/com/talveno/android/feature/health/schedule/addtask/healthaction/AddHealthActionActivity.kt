/*
 * Runs a step-by-step form that creates a scheduled health action, or edits the name and time of
 * an existing one. Answering each component reveals the next one, in this order: name, frequency,
 * then interval or days, then interval count, start date, times per day, time pickers, and finally
 * the submit button. collapseAllComponents keeps only the component the user is working in
 * expanded. When the intent carries "argScheduleId", the schedule is loaded, only the name and one
 * time picker are shown, and the button submits an edit instead. On submit, answers are read back
 * from each component's componentValue and sent through HealthActionScheduleViewModel; a
 * successful response sets RESULT_OK and closes the screen.
 */
package com.talveno.android.feature.health.schedule.addtask.healthaction

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.talveno.android.R
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.DayOfWeek
import com.talveno.android.data.models.FrequencyUnit
import com.talveno.android.data.models.IntervalUnit
import com.talveno.android.data.models.ScheduleModel
import com.talveno.android.data.models.TaskType
import com.talveno.android.feature.common.ClientConfigViewModel
import com.talveno.android.feature.common.base.BaseActivity
import com.talveno.android.feature.customviews.OnComponentBecameActiveListener
import com.talveno.android.feature.customviews.OnDaysSelectedListener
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
import kotlinx.android.synthetic.main.activity_add_health_action.*
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.threeten.bp.LocalTime

class AddHealthActionActivity : BaseActivity() {

    /**
     * Both view models are assigned in initializeViewModels through viewModelFactory and scoped to
     * this activity; reading either before that throws UninitializedPropertyAccessException.
     */
    private lateinit var configViewModel: ClientConfigViewModel
    private lateinit var healthActionScheduleViewModel: HealthActionScheduleViewModel

    /**
     * Set only when the schedule load succeeds. onEditHealthAction reads its scheduleId and first
     * health action id from here, so while it is null an edit sends an empty schedule id and a
     * null health action id.
     */
    var editShedule: ScheduleModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Relies on configViewModel having been assigned by initializeViewModels before this line
        // runs, because reading an unassigned lateinit property throws.
        configViewModel.getClientConfig()
    }

    override fun initializeViewModels() {
        configViewModel = ViewModelProviders.of(this, viewModelFactory).get(ClientConfigViewModel::class.java)
        healthActionScheduleViewModel = ViewModelProviders.of(this, viewModelFactory).get(HealthActionScheduleViewModel::class.java)
    }

    override fun setContentView() {
        setContentView(R.layout.activity_add_health_action)
    }

    /**
     * Hides every step after the frequency question, plus the submit button; healthActionComponent
     * and frequencyComponentView are left alone. As a result, choosing a new frequency clears the
     * later steps but keeps the earlier answers on screen.
     */
    private fun hideAllComponents() {
        intervalComponentView.toGoneVisibility()
        intervalDetailComponentView.toGoneVisibility()
        dailyFrequencyComponentView.toGoneVisibility()
        specificDaysView.toGoneVisibility()
        startDateComponentView.toGoneVisibility()
        multipleTimesView.toGoneVisibility()

        addHealthActionBtn.toGoneVisibility()
    }

    /**
     * Deactivates each listed step except the one passed in. With the default null, every step
     * collapses. healthActionComponent is not in the list, so passing it also collapses all seven
     * listed steps.
     */
    private fun collapseAllComponents(mantainExpandedComponent: View? = null) {
        if (mantainExpandedComponent != frequencyComponentView) {
            frequencyComponentView.changeState(active = false)
        }

        if (mantainExpandedComponent != intervalComponentView) {
            intervalComponentView.changeState(active = false)
        }

        if (mantainExpandedComponent != intervalDetailComponentView) {
            intervalDetailComponentView.changeState(active = false)
        }

        if (mantainExpandedComponent != dailyFrequencyComponentView) {
            dailyFrequencyComponentView.changeState(active = false)
        }

        if (mantainExpandedComponent != specificDaysView) {
            specificDaysView.changeState(active = false)
        }

        if (mantainExpandedComponent != startDateComponentView) {
            startDateComponentView.changeState(active = false)
        }

        if (mantainExpandedComponent != multipleTimesView) {
            multipleTimesView.changeState(active = false)
        }
    }

    private fun onScheduleToEdit(scheduleModel: ApiResponse<ScheduleModel>) {

        // On a failed response, editShedule keeps whatever value it already had, so the form is
        // filled only from a schedule that was successfully loaded.
        if (scheduleModel.isSuccess) {
            editShedule = scheduleModel.data
        }

        editShedule?.let {

            // Check for Previous Health Action
            healthActionComponent.setComponentValue(it.healthActions?.firstOrNull()?.title ?: "")
            healthActionComponent.changeState(active = false)

            // Check for Previous Times
            multipleTimesView.setNumberOfPickers(1, false)
            multipleTimesView.setTimeForPicker(it.localStartTime, 0)
            multipleTimesView.changeState(active = false)
            multipleTimesView.toVisibleVisibility()

            addHealthActionBtn.toVisibleVisibility()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun setupViews() {
        // The same extra check decides add or edit mode at several points below, so each of those
        // branches must stay consistent with the others.
        if (intent.hasExtra("argScheduleId")) {
            val scheduleId = intent.getStringExtra("argScheduleId") ?: ""

            // Observed with this activity as lifecycle owner, so results delivered after the
            // activity is destroyed are not passed to onScheduleToEdit.
            healthActionScheduleViewModel.getScheduleById(scheduleId).observe(this, Observer {
                onScheduleToEdit(it)
            })

            toolbar?.title = (getString(R.string.edit_health_action))
            addHealthActionBtn.text = (getString(R.string.edit_health_action))
        } else {
            toolbar?.title = (getString(R.string.add_health_action))
        }

        healthActionComponent.setOnNextClickListener(object : OnNextClickListener {
            override fun onNextClick(selectedOption: String) {

                // In add mode the next step is the frequency question. In edit mode the frequency
                // cannot change, so only the time picker is shown again.
                if (!intent.hasExtra("argScheduleId")) {
                    // Show Frequency Component
                    frequencyComponentView.toVisibleVisibility()
                    frequencyComponentView.changeState(active = true)
                } else {
                    multipleTimesView.toVisibleVisibility()
                }
            }
        })

        healthActionComponent.setOnComponentBecameActiveListener(object : OnComponentBecameActiveListener {
            override fun onComponentBecameActive() {
                collapseAllComponents(mantainExpandedComponent = healthActionComponent)
            }
        })

        if (!intent.hasExtra("argScheduleId")) {
            healthActionComponent.requestFocusAndShowKeyboard()
        }

        // Starts with every follow-up step hidden. The frequency view is also hidden until the
        // name's next click, but it is already expanded and filled with options, so it appears
        // ready to answer.
        hideAllComponents()

        frequencyComponentView.toGoneVisibility()
        // The order of these options must match the index mapping in the listener below and in
        // onAddHealthAction: 0 means every day, 1 means regular interval, 2 means specific days.
        frequencyComponentView.setOptions(listOf(
                getString(FrequencyUnit.EVERY_DAY.stringValue),
                getString(FrequencyUnit.REGULAR_INTERVAL.stringValue),
                getString(FrequencyUnit.SPECIFIC_DAYS.stringValue)
        ))
        frequencyComponentView.changeState(true)
        frequencyComponentView.setOnOptionSelectedListener(object : OnOptionSelectedListener {
            override fun onOptionSelected(optionIndex: Int) {
                // Hiding everything first means a changed frequency drops any steps from the
                // previous path before the new path is shown. An unexpected index falls back to
                // EVERY_DAY.
                hideAllComponents()

                when (optionIndex) {
                    0 -> {
                        onFrequencySet(FrequencyUnit.EVERY_DAY)
                    }
                    1 -> {
                        onFrequencySet(FrequencyUnit.REGULAR_INTERVAL)
                    }
                    2 -> {
                        onFrequencySet(FrequencyUnit.SPECIFIC_DAYS)
                    }
                    else -> {
                        onFrequencySet(FrequencyUnit.EVERY_DAY)
                    }
                }
            }
        })

        frequencyComponentView.setOnComponentBecameActiveListener(object : OnComponentBecameActiveListener {
            override fun onComponentBecameActive() {
                collapseAllComponents(mantainExpandedComponent = frequencyComponentView)
            }
        })

        // The option order here (days, weeks, months) matches the indexes read back by the nested
        // when in onAddHealthAction.
        intervalComponentView.setOptions(listOf(
                getString(IntervalUnit.DAYS.stringValue),
                getString(IntervalUnit.WEEKS.stringValue),
                getString(IntervalUnit.MONTHS.stringValue))
        )
        intervalComponentView.setOnOptionSelectedListener(object : OnOptionSelectedListener {
            override fun onOptionSelected(optionIndex: Int) {
                when (optionIndex) {
                    0 -> {
                        onIntervalSelected(IntervalUnit.DAYS)
                    }
                    1 -> {
                        onIntervalSelected(IntervalUnit.WEEKS)
                    }
                    2 -> {
                        onIntervalSelected(IntervalUnit.MONTHS)
                    }
                    else -> {
                        onIntervalSelected(IntervalUnit.DAYS)
                    }
                }
            }
        })

        intervalComponentView.setOnComponentBecameActiveListener(object : OnComponentBecameActiveListener {
            override fun onComponentBecameActive() {
                collapseAllComponents(mantainExpandedComponent = intervalComponentView)
            }
        })

        specificDaysView.setOnDaysSelectedListener(object : OnDaysSelectedListener {
            override fun onDaysSelected(days: List<DayOfWeek>) {
                // The days passed in are ignored here; the selected list is read from
                // specificDaysView.componentValue at submit time.
                onDaysSelectedSet()
            }
        })

        specificDaysView.setOnComponentBecameActiveListener(object : OnComponentBecameActiveListener {
            override fun onComponentBecameActive() {
                collapseAllComponents(mantainExpandedComponent = specificDaysView)
            }
        })

        intervalDetailComponentView.setOnValueSelectedListener(object : OnValueSelectedListener {
            override fun onValueSelected(value: String) {
                onIntervalDetailSelected(value)
            }
        })

        intervalDetailComponentView.setOnComponentBecameActiveListener(object : OnComponentBecameActiveListener {
            override fun onComponentBecameActive() {
                collapseAllComponents(mantainExpandedComponent = intervalDetailComponentView)
            }
        })

        dailyFrequencyComponentView.setOnValueSelectedListener(object : OnValueSelectedListener {
            override fun onValueSelected(value: String) {
                // The options offered are "1" to "12", so toInt succeeds for them; any non-numeric
                // value would throw NumberFormatException.
                onDailyFrequencySet(value.toInt())
            }
        })

        dailyFrequencyComponentView.setOnComponentBecameActiveListener(object : OnComponentBecameActiveListener {
            override fun onComponentBecameActive() {
                collapseAllComponents(mantainExpandedComponent = dailyFrequencyComponentView)
            }
        })

        startDateComponentView.setOnNextClickListener(object : OnNextClickListener {
            override fun onNextClick(selectedOption: String) {
                onStartDateSet(selectedOption)
            }
        })

        startDateComponentView.setOnComponentBecameActiveListener(object : OnComponentBecameActiveListener {
            override fun onComponentBecameActive() {
                collapseAllComponents(mantainExpandedComponent = startDateComponentView)
            }
        })

        multipleTimesView.setOnTimesSelectedListener(object : OnTimesSelectedListener {
            override fun onTimesSelected(selectedTimes: List<LocalTime>) {
                // The selected times are not stored here; submit reads them from
                // multipleTimesView.componentValue.
                addHealthActionBtn.toVisibleVisibility()
                scrollToBottom(addHealthActionBtn)
            }

        })

        multipleTimesView.setOnComponentBecameActiveListener(object : OnComponentBecameActiveListener {
            override fun onComponentBecameActive() {
                collapseAllComponents(mantainExpandedComponent = multipleTimesView)
            }
        })

        // The click handler is chosen once, at setup time, according to the mode.
        if (!intent.hasExtra("argScheduleId")) {
            addHealthActionBtn.setOnClickListener { onAddHealthAction() }
        } else {
            addHealthActionBtn.setOnClickListener { onEditHealthAction() }
        }
    }

    private fun onAddHealthAction() {
        val title = healthActionComponent.getComponentValue()
        // The frequency index picks the unit. Every day gives DAYS. Regular interval takes the
        // unit from the interval step. Specific days gives WEEKS. For example, frequency 1 with
        // interval 1 and detail "3" gives WEEKS with repeatInterval 3, which means every 3 weeks.
        val interval: IntervalUnit = when (frequencyComponentView.componentValue.toInt()) {
            0 -> {
                IntervalUnit.DAYS
            }
            1 -> {
                when (intervalComponentView.componentValue.toInt()) {
                    0 -> {
                        IntervalUnit.DAYS
                    }
                    1 -> {
                        IntervalUnit.WEEKS
                    }
                    2 -> {
                        IntervalUnit.MONTHS
                    }
                    else -> {
                        IntervalUnit.DAYS
                    }
                }
            }
            2 -> {
                IntervalUnit.WEEKS
            }
            else -> {
                IntervalUnit.DAYS
            }
        }
        // Stays 1 for the specific-days path (index 2), so those days repeat every week.
        var repeatInterval = 1
        when (frequencyComponentView.componentValue.toInt()) {
            0 -> {
                // Everyday so we don't need it to be selected
                repeatInterval = 1
            }
            1 -> {
                repeatInterval = intervalDetailComponentView.componentValue.toInt()
            }
        }
        var startDate: String? = null
        // The start date view is shown only on the regular-interval path, so the other two paths
        // send a null start date.
        if (startDateComponentView.isVisible()) {
            // Parses with the same device_date_format that onIntervalDetailSelected used to
            // prefill the value. Text that does not match this format makes parse throw
            // ParseException.
            startDate = SimpleDateFormat(getString(R.string.device_date_format), Locale.US).parse(startDateComponentView.componentValue).onlyDate()
        }

        var days: List<DayOfWeek>? = null
        // Days are sent only on the specific-days path; the other paths send null.
        if (specificDaysView.isVisible()) {
            days = specificDaysView.componentValue
        }

        val times = multipleTimesView.componentValue

        showLoading()
        // The call returns a nullable LiveData, so ?.observe subscribes only when one is returned.
        healthActionScheduleViewModel.scheduleHealthAction(title,
                interval,
                repeatInterval,
                days,
                times,
                startDate)?.observe(this, Observer {
            hideLoading()
            // A null or unsuccessful response only removes the loading state and leaves the form
            // open with its values intact.
            if (it?.isSuccess != true) return@Observer
            AnalyticsHelper.trackEvent(
                AnalyticsEvents.TASK_ADDED,
                mapOf(AnalyticsProperty.TASK_TYPE to TaskType.HEALTH)
            )
            // Tells the calling screen that a schedule was saved before this activity closes.
            this.setResult(Activity.RESULT_OK)
            this.finish()
        })
    }

    private fun onEditHealthAction() {
        val healthActionName = healthActionComponent.getComponentValue()
        // Index 0 must exist. onScheduleToEdit sets exactly one picker, and an empty list would
        // throw IndexOutOfBoundsException.
        val time = multipleTimesView.componentValue[0]
        showLoading()
        healthActionScheduleViewModel.editHealthAction(
            this.editShedule?.scheduleId ?: "",
            this.editShedule?.healthActions?.firstOrNull()?.healthActionId,
            healthActionName,
            time
        ).observe(this, Observer {
            hideLoading()
            if (it?.isSuccess != true) return@Observer
            AnalyticsHelper.trackEvent(AnalyticsEvents.HEALTH_ACTION_EDITED)
            this.setResult(Activity.RESULT_OK)
            this.finish()
        })
    }

    private fun onFrequencySet(selectedOption: FrequencyUnit) {
        // All three follow-up steps are hidden first, so exactly one of them is visible after the
        // when below runs.
        dailyFrequencyComponentView.toGoneVisibility()
        intervalComponentView.toGoneVisibility()
        intervalDetailComponentView.toGoneVisibility()
        // Show the follow-up component for the chosen frequency
        when (selectedOption) {
            FrequencyUnit.EVERY_DAY -> {
                dailyFrequencyComponentView.toVisibleVisibility()
                // These are the choices for how many times per day; the value chosen becomes the
                // number of time pickers in onDailyFrequencySet.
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
        intervalDetailComponentView.toVisibleVisibility()
        // The question text is filled in with the chosen unit's label. Up to 14 repetitions of
        // that unit can be chosen.
        intervalDetailComponentView.setQuestion(getString(R.string.how_many_interval, getString(interval.stringValue)))
        intervalDetailComponentView.setOptions(listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14"))
        intervalDetailComponentView.changeState(true)
        scrollToBottom(intervalDetailComponentView)
    }

    /**
     * The specific-days path skips the start date step and moves straight to times per day.
     */
    private fun onDaysSelectedSet() {
        // Days were set, so ask for the daily frequency
        dailyFrequencyComponentView.toVisibleVisibility()
        dailyFrequencyComponentView.setOptions(listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"))
        dailyFrequencyComponentView.changeState(true)
        scrollToBottom(dailyFrequencyComponentView)
    }

    /**
     * The value is unused here, because submit reads the count from intervalDetailComponentView.
     * The start date is prefilled with today in device_date_format.
     */
    private fun onIntervalDetailSelected(value: String) {
        startDateComponentView.toVisibleVisibility()
        startDateComponentView.setComponentValue(Date().toStringFormat(getString(R.string.device_date_format)))
        startDateComponentView.changeState(true)
        scrollToBottom(startDateComponentView)
    }

    private fun onDailyFrequencySet(value: Int) {
        multipleTimesView.toVisibleVisibility()
        multipleTimesView.changeState(true)

        // The picker count equals the chosen times per day, for example 3 gives three pickers. The
        // flag is true only when the frequency index is 0 (every day).
        multipleTimesView.setNumberOfPickers(value, frequencyComponentView.componentValue.toInt() == 0)
        scrollToBottom(multipleTimesView)
    }

    /**
     * The selected date is unused here. On the regular-interval path the start date step is
     * followed by times per day, and submit reads the date back from the component.
     */
    private fun onStartDateSet(selectedOption: String) {
        // Start date was set, so ask for the daily frequency
        dailyFrequencyComponentView.toVisibleVisibility()
        dailyFrequencyComponentView.setOptions(listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"))
        dailyFrequencyComponentView.changeState(true)
        scrollToBottom(dailyFrequencyComponentView)
    }

    private fun scrollToBottom(nextFocusView: View? = null) {
        // The scroll runs 650 ms later so that a view just made visible has been laid out and its
        // top position is current. Without a target view, it scrolls to the scroll view's bottom.
        rootScrollView.postDelayed(
                {
                    if (nextFocusView != null) {
                        rootScrollView?.smoothScrollTo(0, nextFocusView.top)
                    } else {
                        rootScrollView?.smoothScrollTo(0, rootScrollView.bottom)
                    }
                }, 650)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar up arrow closes the screen without calling setResult, so the caller receives
        // Android's default RESULT_CANCELED.
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }
}
