/*
 * Runs a step-by-step form that creates or edits a medical appointment or booking schedule,
 * revealing each question only after the one before it is answered. Data arrives in a chain: the
 * client config observed in onCreate fills the frequency choices and then requests the user, whose
 * booking codes fill the service-type spinner; in edit mode the stored schedule is then fetched
 * and pre-fills the form. A yes/no answer splits adding into two paths: a future appointment
 * (date, times, reminder offset, optional calendar insert) or a past visit booking (date, optional
 * recurrence). Every path ends in a view-model call whose successful result records an analytics
 * event, sets RESULT_OK and finishes.
 */
package com.talveno.android.feature.health.schedule.addtask.appointment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.CalendarContract
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.lifecycle.ViewModelProviders
import com.talveno.android.R
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.ClientConfig
import com.talveno.android.data.models.IntervalUnit
import com.talveno.android.data.models.MedicalServiceType
import com.talveno.android.data.models.RecurrenceModel
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.data.models.ScheduleModel
import com.talveno.android.data.models.TaskTimeOffset
import com.talveno.android.data.models.TaskType
import com.talveno.android.data.models.User
import com.talveno.android.feature.common.ClientConfigViewModel
import com.talveno.android.feature.common.UserViewModel
import com.talveno.android.feature.common.base.BaseActivity
import com.talveno.android.feature.customviews.OnComponentBecameActiveListener
import com.talveno.android.feature.customviews.OnNextClickListener
import com.talveno.android.feature.customviews.OnOptionSelectedListener
import com.talveno.android.feature.customviews.OnTimesSelectedListener
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.utils.createDateFromString
import com.talveno.android.utils.onlyDate
import com.talveno.android.utils.toStringFormat
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toVisibleVisibility
import java.util.Date
import kotlinx.android.synthetic.main.activity_add_appointment.*
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneId
import timber.log.Timber

/**
 * Option components report their answer as the index string, so "0" means the first option (YES)
 * and "1" the second (NO) wherever componentValue is compared.
 */
class AddAppointmentActivity : BaseActivity() {
    private lateinit var configViewModel: ClientConfigViewModel
    private lateinit var appointmentScheduleViewModel: AppointmentScheduleViewModel
    private lateinit var userViewModel: UserViewModel

    /**
     * When false, setupViews hides the up arrow and onBackPressed ignores the back key, so the
     * user cannot leave the form that way.
     */
    private var canGoBack: Boolean = true

    /**
     * Assigned in setupViews; at submit the selected reminder label is mapped back to an entry by
     * comparing toString, so the labels must stay distinct.
     */
    private lateinit var timeOffsetOptions: List<TaskTimeOffset>
    /**
     * Stays null in add mode or when the fetch fails; when set, its taskType decides the spinner
     * question, which edit layout is shown and which edit call is made.
     */
    private var editSchedule: ScheduleModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate; setupViews checks this flag to decide whether to hide the up
        // arrow.
        canGoBack = intent.getBooleanExtra("argCanGoBack", true)
        super.onCreate(savedInstanceState)
        // configViewModel is used right after super.onCreate, so initializeViewModels must have
        // run by then; this observer starts the config → user → spinner → schedule chain.
        configViewModel.clientConfig.observe(this, ::onConfigReady)
    }

    override fun initializeViewModels() {
        this.configViewModel =
            ViewModelProviders.of(this, viewModelFactory).get(ClientConfigViewModel::class.java)
        this.appointmentScheduleViewModel =
            ViewModelProviders.of(this, viewModelFactory)
                .get(AppointmentScheduleViewModel::class.java)
        this.userViewModel =
            ViewModelProviders.of(this, viewModelFactory).get(UserViewModel::class.java)
    }

    override fun setContentView() {
        setContentView(R.layout.activity_add_appointment)
    }

    /**
     * Hides the loading shown before getScheduleById; on failure editSchedule stays null and none
     * of the form is pre-filled.
     */
    private fun onScheduleToEdit(it: ApiResponse<ScheduleModel>) {
        hideLoading()
        if (it.isSuccess)
            editSchedule = it.data

        editSchedule?.let { scheduleToEdit ->
            val serviceType = MedicalServiceType(scheduleToEdit.subCode ?: "", null, null)

            var initialIndex: Int
            // ArrayAdapter.getPosition matches by equals, so the hit depends on how
            // MedicalServiceType defines equality; a null adapter or failed cast throws and is
            // caught, giving -1.
            try {
                val currentsericeTypesSpinnerAdapter = serviceTypeSpinner.adapter
                initialIndex =
                    (currentsericeTypesSpinnerAdapter as ArrayAdapter<MedicalServiceType>).getPosition(
                        serviceType
                    )
            } catch (e: Exception) {
                initialIndex = -1
            }

            // A found type is selected and locked so the service cannot change during edit; with
            // -1 the spinner keeps its current item and stays enabled.
            if (initialIndex != -1) {
                serviceTypeSpinner.setSelection(initialIndex)
                serviceTypeSpinner.isEnabled = false
            }

            // Edit mode skips the service-type Next button and the yes/no question, because the
            // stored task type already decides the layout.
            serviceTypeNextBtn.toGoneVisibility()
            yesNoComponent.toGoneVisibility()


            if (scheduleToEdit.taskType == TaskType.APPOINTMENT) {
                prepareViewsForAppointmentEditing()
            } else {
                prepareViewForBookingEditing()
            }
        }
    }

    override fun setupViews() {
        if (!canGoBack) {
            supportActionBar?.setDisplayHomeAsUpEnabled(false)
        }

        // The presence of argScheduleId is the edit-mode switch, checked again in
        // onServiceTypeNextClick, onUserReady and for the submit listener.
        if (intent.hasExtra("argScheduleId")) {
            toolbar?.title = getString(R.string.edit_appointment)
            addAppointmentBtn.text = getString(R.string.edit_appointment)
        } else {
            toolbar?.title = getString(R.string.add_appointment)
        }

        serviceTypeNextBtn.setOnClickListener { onServiceTypeNextClick() }

        // yes/no component
        yesNoComponent.setOptions(
            listOf(
                getString(R.string.yes).uppercase(),
                getString(R.string.no).uppercase()
            ))
        // Answering restarts the flow from the date: every later step is hidden and only the date
        // question is reopened with wording for the chosen path.
        yesNoComponent.onOptionSelectedListener = object : OnOptionSelectedListener {
            override fun onOptionSelected(optionIndex: Int) {
                Timber.d("Option selected: $optionIndex")
                // hide all other components
                dateComponent.toVisibleVisibility()
                recurringComponent.toGoneVisibility()
                multipleTimesView.toGoneVisibility()
                frequencyComponentView.toGoneVisibility()
                addAppointmentBtn.toGoneVisibility()

                // Index 0 is the future appointment path, index 1 the past visit booking path.
                if (optionIndex == 0) {
                    dateComponent.setQuestion(getString(R.string.what_date_appointment))
                } else {
                    dateComponent.setQuestion(getString(R.string.when_remind_appointment))
                }

                dateComponent.changeState(true)
            }
        }

        // date component
        dateComponent.setMinDate(Date())
        // The date step starts at today, and setMinDate above stops earlier dates from being
        // picked.
        dateComponent.setComponentValue(Date().toStringFormat("dd MMMM yyyy"))
        dateComponent.onNextClickListener = object : OnNextClickListener {
            override fun onNextClick(selectedOption: String) {
                // A future appointment goes on to time selection; a past visit goes on to the
                // recurrence question, which names the selected service.
                if (yesNoComponent.componentValue == "0") {
                    multipleTimesView.toVisibleVisibility()
                    multipleTimesView.changeState(true)
                } else {
                    val serviceType = serviceTypeSpinner.selectedItem as MedicalServiceType
                    recurringComponent.setQuestion(
                        getString(R.string.want_to_remind_you_future_appointment, serviceType.display))
                    recurringComponent.toVisibleVisibility()
                    recurringComponent.changeState(true)
                }

                scrollToBottom()
            }
        }
        // This and the frequency listener below collapse each other, so only one of the date and
        // frequency components is open at a time.
        dateComponent.onComponentBecameActiveListener =
            object : OnComponentBecameActiveListener {
                override fun onComponentBecameActive() {
                    frequencyComponentView.changeState(false)
                }
            }

        // recurring
        recurringComponent.setOptions(
            listOf(
                getString(R.string.yes).uppercase(),
                getString(R.string.no).uppercase()
            ))
        // YES opens the frequency step and waits for its Next; NO makes the submit button visible
        // at once.
        recurringComponent.onOptionSelectedListener = object : OnOptionSelectedListener {
            override fun onOptionSelected(optionIndex: Int) {
                frequencyComponentView.toGoneVisibility()
                // hide all other components
                addAppointmentBtn.toGoneVisibility()


                if (optionIndex == 0) {
                    frequencyComponentView.toVisibleVisibility()
                    frequencyComponentView.changeState(true)
                } else {
                    addAppointmentBtn.toVisibleVisibility()
                }

                scrollToBottom()
            }
        }

        // times
        multipleTimesView.onTimesSelectedListener = object : OnTimesSelectedListener {
            // Any time selection opens the reminder offset step; the chosen times are read again
            // only at submit.
            override fun onTimesSelected(selectedTimes: List<LocalTime>) {
                reminderOffsetView.toVisibleVisibility()
                reminderOffsetView.changeState(true)

                scrollToBottom()
            }
        }

        // reminder offset
        timeOffsetOptions = listOf(
            TaskTimeOffset(getString(R.string.x_minutes_before, "30"), 30),
            TaskTimeOffset(getString(R.string.one_hour_before), 60),
            TaskTimeOffset(getString(R.string.x_hours_before, "2"), 120),
            TaskTimeOffset(getString(R.string.x_hours_before, "3"), 180)
        )


        // The spinner shows each option's toString, which is what the lookup at submit compares
        // against.
        reminderOffsetView.setSpinnerData(timeOffsetOptions.map { it.toString() })
        reminderOffsetView.onNextClickListener = object : OnNextClickListener {
            override fun onNextClick(selectedOption: String) {
                addToCalendarView.toVisibleVisibility()
                addToCalendarView.changeState(true)

                scrollToBottom()
            }

        }

        // add to calendar
        addToCalendarView.setOptions(
            listOf(
                getString(R.string.yes).uppercase(),
                getString(R.string.no).uppercase()
            ))
        // Either calendar answer shows the submit button; whether to insert the event is read only
        // at submit.
        addToCalendarView.onOptionSelectedListener = object : OnOptionSelectedListener {
            override fun onOptionSelected(optionIndex: Int) {
                addAppointmentBtn.toVisibleVisibility()
                scrollToBottom()
            }
        }

        // frequency component
        frequencyComponentView.onNextClickListener = object : OnNextClickListener {
            override fun onNextClick(selectedOption: String) {
                addAppointmentBtn.toVisibleVisibility()
                scrollToBottom()
            }
        }
        frequencyComponentView.onComponentBecameActiveListener =
            object : OnComponentBecameActiveListener {
                override fun onComponentBecameActive() {
                    dateComponent.changeState(false)
                }
            }


        // The submit handler is chosen once here from the edit flag, not from editSchedule, so it
        // holds even if the schedule fetch fails.
        if (intent.hasExtra("argScheduleId"))
            addAppointmentBtn.setOnClickListener { onEditAppointment() }
        else
            addAppointmentBtn.setOnClickListener { onAddAppointmentClick() }
    }

    /**
     * Builds a new adapter on every call, replacing any earlier list; the selection listener keeps
     * the date and frequency questions naming the current service.
     */
    private fun setupSpinner(serviceTypesList: List<MedicalServiceType>) {
        val serviceTypesArrayAdapter =
            ArrayAdapter<MedicalServiceType>(this, R.layout.simple_spinner_item, serviceTypesList)
        serviceTypesArrayAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item)
        serviceTypeSpinner.adapter = serviceTypesArrayAdapter
        serviceTypeSpinner.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    val serviceType = serviceTypeSpinner.selectedItem as MedicalServiceType

                    // In add mode or when editing a booking the date asks about the last visit;
                    // only an appointment edit asks for the appointment date. In add mode the
                    // yes/no listener overwrites this question later.
                    if (editSchedule == null || editSchedule?.taskType == TaskType.BOOKING) {
                        // The MedicalServiceType object itself is passed as the format argument,
                        // so the text shows its string form.
                        dateComponent.setQuestion(getString(R.string.when_did_you_last_see, serviceType))
                    } else {
                        dateComponent.setQuestion(getString(R.string.when_is_appointment))
                    }

                    frequencyComponentView.setQuestion(
                        getString(R.string.how_frequently_doctor, serviceType))
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
    }

    private fun onServiceTypeNextClick() {
        serviceTypeNextBtn.toGoneVisibility()

        // In edit mode the yes/no step stays hidden; the edit layout is already shown by
        // onScheduleToEdit.
        if (!intent.hasExtra("argScheduleId")) {
            yesNoComponent.toVisibleVisibility()
            yesNoComponent.changeState(true)
        }
    }

    /**
     * Only SUCCESS is handled; any other status is ignored, so a later successful emission can
     * still complete the chain.
     */
    private fun onConfigReady(clientConfig: ApiResponse<ClientConfig>) {
        Timber.d("CLIENT CONFIG")
        if (clientConfig.responseStatus == ResponseStatus.SUCCESS) {
            // set recurrence options
            frequencyComponentView.setSpinnerData(
                clientConfig.data?.appointmentRecurrence?.map { it.display } ?: emptyList()
            )

            // get user
            userViewModel.getUserWithBehavior(false)?.observe(this, ::onUserReady)
        }
    }

    /**
     * On failure the spinner gets an empty list, so selectedItem is null and both submit handlers
     * return early.
     */
    private fun onUserReady(userResponse: ApiResponse<User>) {
        if (userResponse.responseStatus == ResponseStatus.SUCCESS) {
            // set service types codes
            setupSpinner(
                userResponse.data?.bookingCodes?.sortedBy { it.display ?: "" } ?: emptyList()
            )

            if (intent.hasExtra("argScheduleId")) {
                toolbar?.title = getString(R.string.edit_appointment)
                addAppointmentBtn.text = getString(R.string.edit_appointment)
                // Loading is shown before the fetch and hidden in onScheduleToEdit; a null extra
                // value becomes an empty id.
                showLoading(); appointmentScheduleViewModel.getScheduleById(
                intent.getStringExtra("argScheduleId") ?: ""
            )
                    .observe(this, ::onScheduleToEdit)
            }
        } else {
            setupSpinner(emptyList())
        }
    }

    /**
     * Pre-fills the future appointment layout: date, a single time picker holding the stored start
     * time, and a reminder offset, all shown collapsed with the submit button visible.
     */
    private fun prepareViewsForAppointmentEditing() {
        dateComponent.toVisibleVisibility()
        dateComponent.changeState(false)
        // Replaces the add-mode listener so Next on the date only opens the time picker and no
        // longer branches on the yes/no answer.
        dateComponent.onNextClickListener = object : OnNextClickListener {
            override fun onNextClick(selectedOption: String) {
                multipleTimesView.changeState(true)
            }

        }
        dateComponent.setQuestion(getString(R.string.what_date_appointment))
        dateComponent.setMinDate(Date())
        dateComponent.setComponentValue(
            createDateFromString(editSchedule?.startDate ?: Date().onlyDate())
                .toStringFormat("dd MMMM yyyy")
        )

        multipleTimesView.toVisibleVisibility()
        // Edit mode allows one time only; the second argument is passed on to the picker view
        // unchanged.
        multipleTimesView.setNumberOfPickers(1, false)
        multipleTimesView.setTimeForPicker(editSchedule?.localStartTime, 0)
        multipleTimesView.changeState(false)

        recurringComponent.toGoneVisibility()

        reminderOffsetView.toVisibleVisibility()
        reminderOffsetView.changeState(false)
        reminderOffsetView.onNextClickListener = object : OnNextClickListener {
            override fun onNextClick(selectedOption: String) {
                scrollToBottom()
            }

        }
        // This string is the label of the 60-minute entry in timeOffsetOptions, so the toString
        // lookup at submit finds that entry.
        reminderOffsetView.setComponentValue(getString(R.string.one_hour_before))

        addToCalendarView.toGoneVisibility()
        frequencyComponentView.toGoneVisibility()
        addAppointmentBtn.toVisibleVisibility()
    }

    /**
     * Pre-fills the past visit booking layout: date, the recurrence answer and, for repeating
     * schedules, the frequency label; time, reminder and calendar steps are hidden.
     */
    private fun prepareViewForBookingEditing() {
        dateComponent.toVisibleVisibility()
        dateComponent.changeState(false)
        dateComponent.onNextClickListener = object : OnNextClickListener {
            override fun onNextClick(selectedOption: String) {
                recurringComponent.changeState(true)
            }

        }
        dateComponent.setQuestion(getString(R.string.when_remind_appointment))
        dateComponent.setMinDate(Date())
        dateComponent.setComponentValue(
            createDateFromString(editSchedule?.startDate ?: Date().onlyDate())
                .toStringFormat("dd MMMM yyyy")
        )

        multipleTimesView.toGoneVisibility()

        recurringComponent.toVisibleVisibility()
        recurringComponent.changeState(false)
        val serviceType = serviceTypeSpinner.selectedItem as MedicalServiceType
        recurringComponent.setQuestion(
            getString(R.string.want_to_remind_you_future_appointment, serviceType.display))

        // A ONCE interval selects NO (index 1) and hides frequency; any other unit selects YES
        // (index 0) and restores the frequency label.
        if (editSchedule?.intervalUnit == IntervalUnit.ONCE) {
            recurringComponent.setSelectedOption(1)
            frequencyComponentView.toGoneVisibility()
        } else {
            recurringComponent.setSelectedOption(0)
            frequencyComponentView.toVisibleVisibility()
            // A missing interval value counts as 1; getOldFormatCode turns unit and value into a
            // code that is then matched against the config's recurrence codes.
            val months = editSchedule?.intervalValue ?: 1
            val oldFormatCode = editSchedule?.intervalUnit?.getOldFormatCode(months)
            // Reads the config's current value, which was filled when the chain started from a
            // successful config.
            val recurrenceModel =
                configViewModel
                    .clientConfig
                    .value
                    ?.data
                    ?.appointmentRecurrence
                    ?.firstOrNull {
                        it.code == oldFormatCode
                    }

            // With no matching code the frequency component keeps whatever value it already shows.
            if (recurrenceModel != null)
                frequencyComponentView.setComponentValue(recurrenceModel.display)
        }

        reminderOffsetView.toGoneVisibility()
        addToCalendarView.toGoneVisibility()
        addAppointmentBtn.toVisibleVisibility()
    }

    private fun onAddAppointmentClick() {
        Timber.d("ADD APPOINTMENT")

        // Returns before showLoading when nothing is selected, so no spinner is left showing.
        val serviceType = serviceTypeSpinner.selectedItem as? MedicalServiceType ?: return
        val isFuture = yesNoComponent.componentValue == "0"
        val selectedDate = dateComponent.getComponentValue()
        showLoading()

        if (isFuture) {
            // The list of times picked; the calendar start below uses its first entry.
            val times = multipleTimesView.componentValue
            val selectedOffset =
                timeOffsetOptions.firstOrNull { it.toString() == reminderOffsetView.getComponentValue() }
            // Null when no offset label matches the reminder component's value, and is sent as
            // null.
            val offsetSeconds = selectedOffset?.offsetInSeconds
            val shouldAddToCalendar = addToCalendarView.componentValue == "0"

            Timber.d("SELECTED OFFSET IS $offsetSeconds")

            appointmentScheduleViewModel.scheduleAppointment(
                serviceType.code,
                "ONCE",
                times,
                selectedDate.onlyDate(),
                offsetSeconds
            )
                .observe(this, { next ->
                    if (!next.isSuccess) {
                        hideLoading()
                        return@observe
                    }
                    // The calendar editor opens only after the schedule is saved; finishing then
                    // waits for onActivityResult.
                    if (shouldAddToCalendar) {
                        hideLoading()
                        // Starts at the selected date and first chosen time in the device zone; a
                        // parse failure or an empty time list falls back to the raw date's
                        // milliseconds.
                        val startTime = try {
                            LocalDateTime.of(LocalDate.parse(selectedDate.onlyDate()), times.first())
                                .atZone(ZoneId.systemDefault())
                                .toInstant()
                                .toEpochMilli()
                        } catch (e: Exception) {
                            selectedDate.time
                        }

                        // The event lasts one hour: 3,600,000 ms = 60 × 60 × 1000.
                        val endTime = startTime + 3600000

                        val cal = Intent(Intent.ACTION_INSERT)
                            .setData(CalendarContract.Events.CONTENT_URI)
                            .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime)
                            .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime)
                            .putExtra(
                                CalendarContract.Events.TITLE,
                                "${serviceType.display} ${getString(R.string.appointment)}"
                            )
                            .putExtra(
                                CalendarContract.Events.AVAILABILITY,
                                CalendarContract.Events.AVAILABILITY_BUSY
                            )
                        startActivityForResult(cal, REQUEST_ADD_CALENDAR)
                    } else {
                        onScheduleAdded(next)
                    }
                })
        } else {
            // YES takes the config entry whose display equals the chosen frequency label; NO, or a
            // missing config list, falls back to a ONCE recurrence.
            val recurrenceOption = if (recurringComponent.componentValue == "0") {
                configViewModel
                    .clientConfig
                    .value
                    ?.data
                    ?.appointmentRecurrence?.first { it.display == frequencyComponentView.getComponentValue() }
                    ?: RecurrenceModel("", "ONCE", 0, 0)
            } else {
                RecurrenceModel("", "ONCE", 0, 0)
            }

            // Bookings are sent with a fixed 12:30 time, since this path never asks for a time.
            appointmentScheduleViewModel.scheduleBooking(
                serviceType.code,
                recurrenceOption.code,
                listOf(LocalTime.of(12, 30)),
                selectedDate.onlyDate()
            )
                .observe(this, { if (it.isSuccess) onScheduleAdded(it) else hideLoading() })
        }
    }

    private fun onEditAppointment() {
        Timber.d("ADD APPOINTMENT")

        val serviceType = serviceTypeSpinner.selectedItem as? MedicalServiceType ?: return
        val selectedDate = dateComponent.getComponentValue()
        showLoading()

        // Branches on the stored task type, since the yes/no step is hidden in edit mode.
        if (editSchedule?.taskType == TaskType.APPOINTMENT) {
            val times = multipleTimesView.componentValue
            val selectedOffset =
                timeOffsetOptions.firstOrNull { it.toString() == reminderOffsetView.getComponentValue() }
            val offsetSeconds = selectedOffset?.offsetInSeconds

            // Only the first appointment action id is sent, null when there is none; a missing
            // schedule id becomes an empty string.
            appointmentScheduleViewModel.editAppointment(
                editSchedule?.scheduleId ?: "",
                editSchedule?.appointmentActions?.firstOrNull()?.appointmentActionId,
                "ONCE",
                serviceType.code,
                selectedDate.onlyDate(),
                times.first(),
                offsetSeconds
            )
                .observe(this, { if (it.isSuccess) onScheduleEdited() else hideLoading() })
        } else {
            val recurrenceOption = if (recurringComponent.componentValue == "0") {
                configViewModel
                    .clientConfig
                    .value
                    ?.data
                    ?.appointmentRecurrence?.first { it.display == frequencyComponentView.getComponentValue() }
                    ?: RecurrenceModel("", "ONCE", 0, 0)
            } else {
                RecurrenceModel("", "ONCE", 0, 0)
            }

            // Same fixed 12:30 time as new bookings, and no reminder offset.
            appointmentScheduleViewModel.editBooking(
                editSchedule?.scheduleId ?: "",
                editSchedule?.bookingActions?.firstOrNull()?.bookingActionId,
                recurrenceOption.code,
                serviceType.code,
                selectedDate.onlyDate(),
                LocalTime.of(12, 30),
                null
            )
                .observe(this, { if (it.isSuccess) onScheduleEdited() else hideLoading() })
        }
    }

    /**
     * The response is only logged; the event is tagged APPOINTMENT for both appointments and
     * bookings before the activity returns RESULT_OK.
     */
    fun onScheduleAdded(it: ApiResponse<List<ScheduleModel>>?) {
        hideLoading()
        Timber.d("RESPONSE OF ADDING AN APPOIINTMENT: $it")
        AnalyticsHelper.trackEvent(
            AnalyticsEvents.TASK_ADDED,
            mapOf(AnalyticsProperty.TASK_TYPE to TaskType.APPOINTMENT)
        )

        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun onScheduleEdited() {
        hideLoading()
        AnalyticsHelper.trackEvent(AnalyticsEvents.APPOINTMENT_EDITED)

        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        // Up navigation finishes directly; when canGoBack is false setupViews has already hidden
        // the up arrow.
        if (id == android.R.id.home) {
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result from the calendar editor, including cancel, finishes as a success, because
        // the schedule was saved before the editor opened.
        if (requestCode == REQUEST_ADD_CALENDAR) {
            onScheduleAdded(null)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun scrollToBottom() {
        // The 200 ms delay gives views made visible just before a layout pass before scrolling;
        // the safe call covers a view that is gone when the delay ends.
        rootScrollView.postDelayed({ rootScrollView?.fullScroll(View.FOCUS_DOWN); }, 200)
    }

    override fun onBackPressed() {
        // With canGoBack false the back key does nothing.
        if (canGoBack)
            super.onBackPressed()
    }
}

/**
 * Request code for the calendar insert, matched in onActivityResult.
 */
private const val REQUEST_ADD_CALENDAR = 850
