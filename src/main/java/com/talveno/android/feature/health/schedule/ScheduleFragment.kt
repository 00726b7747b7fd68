/*
 * Shows the user's scheduled tasks in an expandable list that switches between a grouped adapter
 * and a by-day adapter. Once the client configuration loads successfully, it requests both
 * schedule lists. updateUI builds the grouped adapter and adds the toggle header, onTasksReady
 * builds the by-day adapter, and the adapter mode LiveData in ScheduleViewModel decides which one
 * onAdapterChanged attaches. Tapping a row opens an options dialog leading to an edit activity or
 * a delete confirmation. Add and edit activities report back through onActivityResult, which
 * reloads everything through refreshTasks and may redirect to the as-needed task screen.
 */
package com.talveno.android.feature.health.schedule

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ExpandableListView
import android.widget.ProgressBar

import androidx.lifecycle.ViewModelProviders

import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.LocalDataManager
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.ClientConfig
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.data.models.TaskType
import com.talveno.android.data.models.UserSchedule
import com.talveno.android.feature.common.ClientConfigViewModel
import com.talveno.android.feature.common.base.BaseFragment
import com.talveno.android.feature.customviews.ConfirmationDialogFragment
import com.talveno.android.feature.customviews.ConfirmationListener
import com.talveno.android.feature.customviews.OptionSelectionDialogFragment
import com.talveno.android.feature.customviews.OptionSelectionListener
import com.talveno.android.feature.customviews.OptionSelectionStyle
import com.talveno.android.feature.health.schedule.addtask.AddTaskActivity
import com.talveno.android.feature.health.schedule.addtask.activity.AddActivityActivity
import com.talveno.android.feature.health.schedule.addtask.appointment.AddAppointmentActivity
import com.talveno.android.feature.health.schedule.addtask.healthaction.AddHealthActionActivity
import com.talveno.android.feature.health.schedule.addtask.measurement.AddMeasurementActivity
import com.talveno.android.feature.health.schedule.addtask.medication.AddMedicationActivity
import com.talveno.android.feature.health.schedule.addtask.physio.AddPhysioActivity
import com.talveno.android.feature.services.NotificationSchedulerService
import com.talveno.android.feature.today.tasks.TaskViewModel
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toInvisibleVisibility
import com.talveno.android.utils.toVisibleVisibility
import com.talveno.android.viewmodels.NavigationScreen
import com.talveno.android.viewmodels.UserNavigationViewModel

import info.hoang8f.android.segmented.SegmentedGroup

import timber.log.Timber

import javax.inject.Inject

class ScheduleFragment : BaseFragment(), OnScheduleClickListener {


    lateinit var userNavigationViewModel: UserNavigationViewModel

    lateinit var configViewModel: ClientConfigViewModel

    private lateinit var medsExpanLv: ExpandableListView

    private lateinit var emptyMedsLayout: ViewGroup

    lateinit var taskViewModel: TaskViewModel

    private lateinit var progressBar: ProgressBar

    private lateinit var horizontalProgressBar: ProgressBar

    /**
     * Read from the arguments in onCreate; when true, the add button and the sort header are never
     * shown.
     */
    private var tutorialMode: Boolean = false

    /**
     * Both adapters stay null until their first non-empty schedule arrives, so onAdapterChanged
     * may attach null.
     */
    private var scheduleAdapter: ScheduleAdapter? = null

    private var scheduleByDayAdapter: ScheduleByDayAdapter? = null

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    @Inject
    lateinit var localDataManager: LocalDataManager


    lateinit var scheduleViewModel: ScheduleViewModel

    companion object {

        /**
         * The flag is stored under the tutorialMode key, which onCreate reads back.
         */
        @JvmStatic
        fun newInstance(tutorialMode: Boolean = false) =
                ScheduleFragment().apply {
                    arguments = Bundle().apply {
                        putBoolean("tutorialMode", tutorialMode)
                    }
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Obtained from the activity's store, so this instance is shared with other fragments of
        // the same activity.
        userNavigationViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory)
                .get(UserNavigationViewModel::class.java)
        arguments?.let {
            tutorialMode = it.getBoolean("tutorialMode")
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_schedule, container, false)
        // Views are bound before any observer is registered, because a LiveData that already holds
        // a value delivers it at once and the callbacks use these lateinit fields.
        setupViews(rootView)
        scheduleViewModel = ViewModelProviders.of(this, viewModelFactory).get(ScheduleViewModel::class.java)

        configViewModel = ViewModelProviders.of(this, viewModelFactory).get(ClientConfigViewModel::class.java)

        userNavigationViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory)
                .get(UserNavigationViewModel::class.java)
        taskViewModel = ViewModelProviders.of(this, viewModelFactory).get(TaskViewModel::class.java)

        configViewModel.clientConfig.observe(viewLifecycleOwner, { onConfigurationReady(it) })


        // A pending add-task request opens AddTaskActivity on that screen and is then cleared, so
        // the next view creation does not open it again.
        userNavigationViewModel.navigationScreen.value?.let {
            when (it) {
                NavigationScreen.HEALTH_ADD_TASK,
                NavigationScreen.HEALTH_ADD_TASK_MEDICATION,
                NavigationScreen.HEALTH_ADD_TASK_MEASUREMENT,
                NavigationScreen.HEALTH_ADD_TASK_BOOKING,
                NavigationScreen.HEALTH_ADD_TASK_PHYSIO,
                NavigationScreen.HEALTH_ADD_TASK_HEALTH,
                NavigationScreen.HEALTH_ADD_TASK_SCRIPT,
                NavigationScreen.HEALTH_ADD_TASK_ACTIVITY -> {
                    onAddTaskClicked(it)
                    userNavigationViewModel.setNavigationScreen(null)
                }
                else -> {
                    //nothing to do
                }
            }

        }

        // Every mode change re-attaches an adapter, which is also how the new adapters from
        // updateUI and onTasksReady reach the list.
        scheduleViewModel.getAdapterMode().observe(viewLifecycleOwner, { onAdapterChanged(it) })

        return rootView
    }

    // Mode 0 shows the schedule by group, any other mode shows it by day
    private fun onAdapterChanged(adapterMode: Int) {
        if (adapterMode == 0) {
            medsExpanLv.setAdapter(scheduleAdapter)
            val mapOfData = mapOf(AnalyticsProperty.SORT_TYPE to "By Group")
            AnalyticsHelper.trackEvent(event = AnalyticsEvents.SORT_MEDICATION, propertiesMap = mapOfData)
        } else {
            medsExpanLv.setAdapter(scheduleByDayAdapter)
            val mapOfData = mapOf(AnalyticsProperty.SORT_TYPE to "By Day")
            AnalyticsHelper.trackEvent(event = AnalyticsEvents.SORT_MEDICATION, propertiesMap = mapOfData)
        }
        // Every group is expanded after attaching; with three groups, expandGroup runs for 0, 1
        // and 2. The null check covers mode 1 before the by-day adapter exists.
        if (medsExpanLv.expandableListAdapter != null) {
            val count = medsExpanLv.expandableListAdapter.groupCount
            (0 until count).forEach {
                medsExpanLv.expandGroup(it)
            }
        }
    }

    private fun setupViews(rootView: View) {
        medsExpanLv = rootView.findViewById(R.id.medsExpanLv)
        emptyMedsLayout = rootView.findViewById(R.id.emptyMedsLayout)
        progressBar = rootView.findViewById(R.id.progressBar)
        horizontalProgressBar = rootView.findViewById(R.id.horizontalProgressBar)
        rootView.findViewById<Button>(R.id.addMedicationBtn).setOnClickListener {
            onAddTaskClicked()
        }
        // Tutorial mode hides the add button.
        if (tutorialMode) {
            rootView.findViewById<Button>(R.id.addMedicationBtn).toGoneVisibility()
        }

        // This is the starting state until the first schedule arrives: only the full-screen
        // spinner shows.
        medsExpanLv.toInvisibleVisibility()
        emptyMedsLayout.toInvisibleVisibility()
        progressBar.toVisibleVisibility()
        horizontalProgressBar.toInvisibleVisibility()


    }


    private fun onAddTaskClicked(navigationScreen: NavigationScreen? = null) {
        // The screen name travels as a string extra, and the result comes back to onActivityResult
        // under REQUEST_CODE_ADD_TASK.
        val intent = Intent(context, AddTaskActivity::class.java)
        if (navigationScreen != null) {
            intent.putExtra("argNavigationScreen", navigationScreen.name)
        }
        startActivityForResult(intent, REQUEST_CODE_ADD_TASK)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Set only when the activity reports an as-needed schedule and the local store has no
        // scheduleAddedAsNeeded entry. For example, extra true with the key absent gives
        // refreshTasks(true), while a stored key keeps the user on this screen.
        var isInCallBackFromAsNeeded = false
        // Add and edit results are handled alike; cancelled results and other request codes go to
        // the base class.
        if (requestCode == REQUEST_CODE_ADD_TASK || requestCode == REQUEST_CODE_EDIT_TASK) {
            if (resultCode == Activity.RESULT_OK) {
                //Reaload list
                Timber.d("A TASK HAS BEEN ADDED OR EDITED!")

                horizontalProgressBar.toVisibleVisibility()

                if (data?.getBooleanExtra("scheduleAddedAsNeeded", false) == true
                        && !localDataManager.containsObject("scheduleAddedAsNeeded")) {
                    isInCallBackFromAsNeeded = true
                }

                Timber.w("As needed inschedule callback: " + (data?.getBooleanExtra("scheduleAddedAsNeeded", false)
                        == true))
                Timber.w("From local data mangaer: " + localDataManager.getObject("scheduleAddedAsNeeded", String::class.java))
                refreshTasks(isInCallBackFromAsNeeded)
            } else {
                super.onActivityResult(requestCode, resultCode, data)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Refreshes tasks first. On each emission it reloads the grouped schedule with a forced
     * refresh, reloads the by-day schedule and starts NotificationSchedulerService. The redirect
     * to the as-needed screen happens only after the grouped schedule has been shown.
     */
    fun refreshTasks(shouldRedirectToTodayScreen: Boolean) {
        showLoading()
        taskViewModel.refreshAllTasks()?.observe(this, {
            hideLoading()
            scheduleViewModel.getSchedule(true)?.observe(this, {
                Timber.d("SCHEDULE UPDATED")
                updateUI(it)
                if (shouldRedirectToTodayScreen) {
                    Timber.w("Redirecting to as needed task")
                    userNavigationViewModel.setNavigationScreen(NavigationScreen.AS_NEEDED_TASK)
                }
            })

            getScheduleByDay(true)
            val intent = NotificationSchedulerService.createIntent(requireContext())
            requireContext().startService(intent)


        })
    }

    /**
     * Schedules are requested only after the configuration succeeds, because both adapters read
     * configViewModel's data with a non-null assertion; on failure the spinner from setupViews
     * stays up.
     */
    private fun onConfigurationReady(clientConfigResponse: ApiResponse<ClientConfig>) {
        if (clientConfigResponse.responseStatus == ResponseStatus.SUCCESS) {
            scheduleViewModel.getSchedule()?.observe(viewLifecycleOwner, {
                Timber.d("SCHEDULE UPDATED")
                updateUI(it)
            })

            getScheduleByDay()
        } else {
            Timber.d("SOMETHING BAD HAPPENED WHEN TRYNG TO GET CLIENT CONFIG: ${clientConfigResponse.message}")
        }
    }

    /**
     * Without shouldRefresh the request is not forced; refreshTasks passes true to force it.
     */
    private fun getScheduleByDay(shouldRefresh: Boolean = false) {
        scheduleViewModel.getScheduleByDay(shouldRefresh)?.observe(viewLifecycleOwner, {
            onTasksReady(it)
        })
    }


    fun updateUI(scheduleList: ApiResponse<List<UserSchedule>>) {
        horizontalProgressBar.toInvisibleVisibility()
        if (scheduleList.isSuccess) {
            // On a success response, data is asserted to be non-null.
            val list = scheduleList.data!!
            Timber.d("LIST: " + list.size + " elements")
            if (list.size > 0) {
                medsExpanLv.toVisibleVisibility()
                emptyMedsLayout.toInvisibleVisibility()
                progressBar.toInvisibleVisibility()
                scheduleAdapter = ScheduleAdapter(list, requireContext(), configViewModel.clientConfig.value?.data!!, this, tutorialMode)
                // A new list view starts in grouped mode; later schedules keep the selected mode.
                // Setting the mode is also what attaches the adapter built above.
                scheduleViewModel.setAdapterMode(if (medsExpanLv.headerViewsCount == 0) 0 else scheduleViewModel.getAdapterMode().value ?: 0)
                // headerViewsCount works as a first-time flag, so the toggle is added once per
                // list view. In tutorial mode no header is added, so each update resets to grouped
                // mode.
                if (medsExpanLv.headerViewsCount == 0 && !tutorialMode) {
                    val layoutInflater = layoutInflater
                    val vgHeader = layoutInflater.inflate(R.layout.header_schedule_listview, medsExpanLv, false) as ViewGroup
                    val segmentedGroup = vgHeader.getChildAt(0) as SegmentedGroup
                    // The group option selects mode 0 and any other checked button selects mode 1,
                    // which the mode observer turns into an adapter swap.
                    segmentedGroup.setOnCheckedChangeListener { _, checkedId ->
                        if (checkedId == R.id.scheduleGroupOption) {
                            scheduleViewModel.setAdapterMode(0) //Means is checked
                        } else {
                            scheduleViewModel.setAdapterMode(1)
                        }
                    }

                    medsExpanLv.addHeaderView(vgHeader)
                }
                // Edit mode is switched off after each new list, and the options menu is enabled
                // only now, so schedule_menu appears only once data exists.
                scheduleViewModel.setEditMode(false)
                //Enable options menu because we have data
                setHasOptionsMenu(true)

            } else {
                // An empty list shows the empty layout; the previous grouped adapter is left in
                // place but hidden.
                medsExpanLv.toInvisibleVisibility()
                emptyMedsLayout.toVisibleVisibility()
                progressBar.toInvisibleVisibility()

            }
        } else {
            // Non-success responses go to the base fragment's default handling.
            processDefaultResponse(scheduleList)
        }
    }

    /**
     * Builds the by-day adapter from a non-empty list; an empty or failed response keeps the
     * previous by-day adapter.
     */
    private fun onTasksReady(userSchedule: ApiResponse<List<UserSchedule>>) {
        horizontalProgressBar.toInvisibleVisibility()
        if (userSchedule.isSuccess) {
            val list = userSchedule.data!!
            Timber.d("LIST: " + list.size + " tasks")
            if (list.size > 0) {
                scheduleByDayAdapter = ScheduleByDayAdapter(list, requireContext(), configViewModel.clientConfig.value?.data!!)
                // Setting mode 1 again makes the observer attach the new adapter. In mode 0 the
                // grouped adapter stays attached, and the new one waits for the toggle.
                if (scheduleViewModel.getAdapterMode().value != null && scheduleViewModel.getAdapterMode().value == 1) {
                    scheduleViewModel.setAdapterMode(1)
                }
            }
        } else if (userSchedule.responseStatus == ResponseStatus.ERROR) {
            Timber.d("An ERROR OCURRED: " + userSchedule.message)
        } else {
            Timber.d("CREDENTIALS  ERROR OCURRED: " + userSchedule.message)
        }
    }


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.schedule_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }


    override fun onScheduleClick(schedule: UserSchedule, groupPosition: Int, childPosition: Int) {
        Timber.d("ON SCHEDULE CLICK: $schedule")
        // When canBeEdited is false, null is passed as the edit label instead of the edit text.
        val editText = if (schedule.canBeEdited) getString(R.string.edit_task) else null
        val ft = OptionSelectionDialogFragment.newOptionsInstance(schedule.title, schedule.subTitle,
                editText, getString(R.string.delete_task), getString(R.string.close), null,
                OptionSelectionStyle(R.drawable.action_button_background,
                        R.drawable.action_button_red_background, urlIcon = schedule.iconUrl))
        // Positive leads to editing and negative to the delete confirmation; the last option and
        // cancel only dismiss the dialog.
        ft.setOptionSelectionListener(object : OptionSelectionListener {
            override fun onPositiveClick() {
                onEditSchedule(schedule, groupPosition, childPosition)
            }

            override fun onlastOptionClick() {

            }

            override fun onNegativeClick() {
                onDeleteSchedule(schedule, groupPosition, childPosition)
            }

            override fun onCancelClick() {
                Timber.d("Dismissing dialog")
            }

        })
        showDialog(ft)


    }

    override fun onEditSchedule(userSchedule: UserSchedule, groupPosition: Int, childPosition: Int) {
        Timber.d("ON SCHEDULE EDIT: $userSchedule")
        val taskType = userSchedule.type
        // The schedule type picks the editor activity. Appointments and bookings share one editor,
        // and any type not listed falls to the medication editor.
        val intent = when (taskType) {
            TaskType.HEALTH -> {
                Intent(context, AddHealthActionActivity::class.java)
            }
            TaskType.MEASUREMENT -> {
                Intent(context, AddMeasurementActivity::class.java)
            }
            TaskType.PHYSIO -> {
                AnalyticsHelper.trackEvent(event = AnalyticsEvents.EDIT_PHYSIO)
                Intent(context, AddPhysioActivity::class.java)
            }
            TaskType.ACTIVITY -> {
                Intent(context, AddActivityActivity::class.java)
            }
            TaskType.APPOINTMENT,
            TaskType.BOOKING -> {
                Intent(context, AddAppointmentActivity::class.java)
            }
            else -> {
                //the case for medication
                Intent(context, AddMedicationActivity::class.java)
            }
        }


        // Only the schedule id is passed; the editor's result returns under REQUEST_CODE_EDIT_TASK
        // and triggers the same reload as adding.
        intent.putExtra("argScheduleId", userSchedule.scheduleId)
        startActivityForResult(intent, REQUEST_CODE_EDIT_TASK)
    }


    override fun onDeleteSchedule(schedule: UserSchedule, groupPosition: Int, childPosition: Int) {
        Timber.d("ON SCHEDULE DELETE: $schedule")
        val ft = ConfirmationDialogFragment.newDangerInstance(getString(R.string.delete_task),
                getString(R.string.delete_medication_message),
                getString(R.string.delete), getString(R.string.cancel))
        ft.setConfirmationListener(object : ConfirmationListener {
            override fun onPositiveClick() {
                // The row is removed from the attached adapter and redrawn before the server call,
                // so it disappears at once.
                Timber.d("DELETE MED CONFIRMATION")
                (medsExpanLv.expandableListAdapter as ScheduleAdapter).deleteItem(groupPosition, childPosition)
                (medsExpanLv.expandableListAdapter as ScheduleAdapter).notifyDataSetChanged()
                horizontalProgressBar.toVisibleVisibility()
                // The reload waits for the delete response, and passing false means no as-needed
                // redirect follows a delete.
                scheduleViewModel.deleteSchedule(schedule.scheduleId).observe(this@ScheduleFragment, {
                    refreshTasks(false)
                })
            }

            override fun onNegativeClick() {

            }

        })
        ft.show(childFragmentManager, null)
    }

    /**
     * Injection runs here because onCreate already needs viewModelFactory, and onAttach precedes
     * onCreate.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val application = requireActivity().application as TalveNoApplication
        application.appComponent.inject(this)

    }

}

private const val TUTORIAL_MODE = "tutorialMode"
/**
 * Separate request codes for add and edit results, which onActivityResult treats the same way.
 */
private const val REQUEST_CODE_ADD_TASK = 2101
private const val REQUEST_CODE_EDIT_TASK = 2102
