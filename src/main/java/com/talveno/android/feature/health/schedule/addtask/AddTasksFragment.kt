/*
 * Shows the task types the user may add as a two-column grid and starts the matching add screen
 * for a tapped type, or at once for a type named by a NavigationScreen in its arguments.
 * newInstance writes that name into the arguments, onCreate parses it and loads the user view
 * model, and onCreateView builds the grid minus the user's forbidden tasks before running the
 * preselection once. Each add screen is started for a result, and a successful result records a
 * flag and closes the host activity with the returned data.
 */
package com.talveno.android.feature.health.schedule.addtask

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.LocalDataManager
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.data.models.TaskType
import com.talveno.android.feature.common.FakeBottomSheetActivity
import com.talveno.android.feature.common.UserViewModel
import com.talveno.android.feature.common.base.BaseFragment
import com.talveno.android.feature.health.schedule.addtask.activity.AddActivityActivity
import com.talveno.android.feature.health.schedule.addtask.appointment.AddAppointmentActivity
import com.talveno.android.feature.health.schedule.addtask.healthaction.AddHealthActionActivity
import com.talveno.android.feature.health.schedule.addtask.measurement.AddMeasurementActivity
import com.talveno.android.feature.health.schedule.addtask.medication.AddMedicationActivity
import com.talveno.android.feature.health.schedule.addtask.physio.AddPhysioActivity
import com.talveno.android.feature.health.schedule.addtask.prescription.AddPrescriptionActivity
import com.talveno.android.viewmodels.NavigationScreen
import javax.inject.Inject
import timber.log.Timber

class AddTasksFragment : BaseFragment() {
    @Inject
    lateinit var localDataManager: LocalDataManager

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    private lateinit var addTasksRv: RecyclerView

    lateinit var userViewModel: UserViewModel

    /**
     * Set from the arguments in onCreate and cleared after its first use in onCreateView.
     */
    var navigationScreen: NavigationScreen? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No key means newInstance got null; a name that is not a NavigationScreen makes valueOf
        // throw, which also leaves the field null.
        if (arguments != null && arguments!!.containsKey(ARG_NAVIGATION_SCREEN)) {
            navigationScreen = try {
                NavigationScreen.valueOf(arguments!!.getString(ARG_NAVIGATION_SCREEN) ?: "")
            } catch (e: Exception) {
                null
            }
        }

        // The view model is scoped to this fragment and built with the injected factory, which
        // must already be set here.
        userViewModel = ViewModelProviders.of(this, viewModelFactory).get(UserViewModel::class.java)
        userViewModel.getUserWithBehavior(false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_add_tasks, container, false)
        addTasksRv = view.findViewById(R.id.addTasksRv)
        addTasksRv.layoutManager = GridLayoutManager(requireContext(), 2)
        // If the user's data has no value yet, nothing is forbidden and all seven types are shown;
        // for example, forbiddenTasks of [PHYSIO, SCRIPT] leaves five cells in the order listed
        // below.
        val forbiddenTasks =
            userViewModel.getUserWithBehavior(false)?.value?.data?.forbiddenTasks ?: listOf()
        val tasksList = mutableListOf(
            TaskType.MEDICATION,
            TaskType.MEASUREMENT,
            TaskType.PHYSIO,
            TaskType.ACTIVITY,
            TaskType.APPOINTMENT,
            TaskType.SCRIPT,
            TaskType.HEALTH
        ).minus(forbiddenTasks)
        val addTasksAdapter = AddTasksAdapter(tasksList, requireContext())
        // Taps go through onTaskSelected, the same path the preselection below uses.
        addTasksAdapter.onAddTaskClickListener = object : OnAddTaskClickListener {
            override fun onAddTaskClick(task: TaskType) {
                Timber.d("TASK SELECTED: ${task.title}")
                onTaskSelected(task)
            }
        }
        addTasksRv.adapter = addTasksAdapter

        // Each HEALTH_ and POPUP_ pair opens one add screen straight away, with BOOKING mapping to
        // APPOINTMENT; any other screen, including null, only shows the grid.
        when (navigationScreen) {
            NavigationScreen.HEALTH_ADD_TASK_MEDICATION, NavigationScreen.POPUP_ADD_TASK_MEDICAITON -> {
                onTaskSelected(TaskType.MEDICATION)
            }
            NavigationScreen.HEALTH_ADD_TASK_SCRIPT, NavigationScreen.POPUP_ADD_TASK_SCRIPT -> {
                onTaskSelected(TaskType.SCRIPT)
            }
            NavigationScreen.HEALTH_ADD_TASK_PHYSIO, NavigationScreen.POPUP_ADD_TASK_PHYSIO -> {
                onTaskSelected(TaskType.PHYSIO)
            }
            NavigationScreen.HEALTH_ADD_TASK_ACTIVITY, NavigationScreen.POPUP_ADD_TASK_ACTIVITY -> {
                onTaskSelected(TaskType.ACTIVITY)
            }
            NavigationScreen.HEALTH_ADD_TASK_MEASUREMENT, NavigationScreen.POPUP_ADD_TASK_MEASUREMENT -> {
                onTaskSelected(TaskType.MEASUREMENT)
            }
            NavigationScreen.HEALTH_ADD_TASK_HEALTH, NavigationScreen.POPUP_ADD_TASK_HEALTH -> {
                onTaskSelected(TaskType.HEALTH)
            }
            NavigationScreen.HEALTH_ADD_TASK_BOOKING, NavigationScreen.POPUP_ADD_TASK_BOOKING -> {
                onTaskSelected(TaskType.APPOINTMENT)
            }
            else -> {
            }
        }
        // Cleared so that a later onCreateView on this instance shows the grid without starting
        // the add screen again.
        navigationScreen = null
        return view
    }

    /**
     * TaskType values without a case here are ignored.
     */
    private fun onTaskSelected(taskType: TaskType) {
        when (taskType) {
            TaskType.MEDICATION -> startAddMedicationActivity()
            TaskType.APPOINTMENT -> startAddAppointmentActivity()
            TaskType.HEALTH -> startAddHealthActionActivity()
            TaskType.MEASUREMENT -> startMeasurementActivity()
            TaskType.PHYSIO -> startPhysioActivity()
            TaskType.SCRIPT -> startPrescriptionActivity()
            TaskType.ACTIVITY -> startAddActivityActivity()
            else -> {
            }
        }
    }

    /**
     * Each start method launches one add screen for a result with its own request code, and the
     * result comes back to onActivityResult.
     */
    private fun startAddMedicationActivity() {
        val intent = Intent(context, AddMedicationActivity::class.java)
        startActivityForResult(intent, REQUEST_CODE_ADD_MEDICATION)
    }

    private fun startAddAppointmentActivity() {
        val intent = Intent(context, AddAppointmentActivity::class.java)
        startActivityForResult(intent, REQUEST_CODE_ADD_APPOINTMENT)
    }

    private fun startAddHealthActionActivity() {
        val intent = Intent(context, AddHealthActionActivity::class.java)
        startActivityForResult(intent, REQUEST_CODE_ADD_HEALTH_ACTION)
    }

    private fun startMeasurementActivity() {
        val intent = Intent(context, AddMeasurementActivity::class.java)
        startActivityForResult(intent, REQUEST_CODE_ADD_MEASUREMENT)
    }

    private fun startPhysioActivity() {
        val intent = Intent(context, AddPhysioActivity::class.java)
        startActivityForResult(intent, REQUEST_CODE_ADD_PHYSIO)
    }

    private fun startPrescriptionActivity() {
        val intent = Intent(context, AddPrescriptionActivity::class.java)
        startActivityForResult(intent, REQUEST_CODE_ADD_PRESCRIPTION)
    }

    private fun startAddActivityActivity() {
        val intent = Intent(context, AddActivityActivity::class.java)
        startActivityForResult(intent, REQUEST_CODE_ADD_ACTIVITY)
    }

    /**
     * The request code is not consulted, so every add screen's result is handled the same way.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // On success the flag is stored, the add screen's data is passed on as the host's result
        // and the host closes.
        if (resultCode == Activity.RESULT_OK) {
            localDataManager.saveObject(
                "keyFirstTutorialTaskAdded",
                true
            )
            activity?.setResult(Activity.RESULT_OK, data)
            activity?.finish()
        } else {
            // A cancelled add screen closes the host only when it is a FakeBottomSheetActivity;
            // otherwise the user stays on the grid.
            if (activity is FakeBottomSheetActivity) {
                activity?.setResult(Activity.RESULT_CANCELED)
                activity?.finish()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Injection happens here because onAttach runs before onCreate reads viewModelFactory and
     * before onActivityResult reads localDataManager.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity().application as TalveNoApplication).appComponent.inject(this)
    }

    companion object {
        @JvmStatic
        fun newInstance(navigationScreen: NavigationScreen?): AddTasksFragment {
            val addTasksFragment = AddTasksFragment()
            val args = Bundle()
            // With a null screen the bundle stays empty, so onCreate finds no key and
            // navigationScreen stays null.
            navigationScreen?.let {
                args.putString(ARG_NAVIGATION_SCREEN, it.name)
            }
            addTasksFragment.arguments = args
            return addTasksFragment
        }
    }
}
