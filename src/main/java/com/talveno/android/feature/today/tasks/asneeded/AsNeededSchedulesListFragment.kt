/*
 * Shows the user's as-needed schedules and lets them pick one or add a new medication. The
 * AsNeededViewModel is scoped to the activity, so a selected schedule is stored where other
 * screens in the same activity can read it. Each schedule response rebuilds the list adapter. An
 * OK result from AddTaskActivity reloads the list by calling getAsNeededScheduleList(true).
 * onAttach performs dependency injection before onCreate, and onCreate needs the injected
 * viewModelFactory.
 */
package com.talveno.android.feature.today.tasks.asneeded

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.ScheduleModel
import com.talveno.android.feature.common.base.BaseFragment
import com.talveno.android.feature.health.schedule.addtask.AddTaskActivity
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import timber.log.Timber
import javax.inject.Inject

/**
 * Marks the AddTaskActivity result so that only that result triggers a reload of the list.
 */
private const val REQUEST_CODE_ADD_TASK = 101

class AsNeededSchedulesListFragment : BaseFragment() {

    /**
     * Nullable because it exists only once onCreateView has run.
     */
    private var asNeededSchedulesList: ListView? = null

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    lateinit var asNeededViewModel: AsNeededViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Obtained with the activity as owner, so the selection made here is visible to any
        // fragment that asks the same activity for this view model.
        asNeededViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory)
            .get(AsNeededViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_as_needed_schedules_list, container, false)

        asNeededSchedulesList = view.findViewById<ListView>(R.id.asNeededSchedulesList)
        view.findViewById<TextView>(R.id.addMedicationBtn).setOnClickListener { onAddMedicationClick() }

        // If the view model returns null, nothing is observed and the list stays empty; observing
        // through viewLifecycleOwner stops delivery once the view is destroyed.
        val userSchedule = asNeededViewModel.getAsNeededScheduleList()
        userSchedule?.observe(viewLifecycleOwner, Observer {
            onUserSchedule(it)
        })

        return view
    }

    private fun onUserSchedule(userSchedule: ApiResponse<List<ScheduleModel>>) {
        // The loading indicator is hidden on both success and failure.
        hideLoading()
        if (userSchedule.isSuccess) {
            val asNeededSchedulesAdapter =
                AsNeededSchedulesAdapter(mContext = requireContext(), scheduleList = userSchedule.data ?: emptyList())

            asNeededSchedulesAdapter.onAsNeededScheduleSelectedListener = object :
                OnAsNeededScheduleSelectedListener {
                override fun onAsNeededScheduleClick(scheduleModel: ScheduleModel) {
                    Timber.w("Selected $scheduleModel")
                    AnalyticsHelper.trackEvent(AnalyticsEvents.AS_NEEDED_SELECT_SCHEDULE)
                    // The selected schedule goes to the shared view model, which other observers
                    // in the activity can read.
                    asNeededViewModel.setSelectedAsNeededSchedule(scheduleModel)
                }
            }

            asNeededSchedulesList?.adapter = asNeededSchedulesAdapter
        } else {
            // On failure the message is shown and any adapter already set stays in place.
            showMessage(null, userSchedule.message)
        }
    }

    private fun onAddMedicationClick() {
        AnalyticsHelper.trackEvent(AnalyticsEvents.AS_NEEDED_ADD_SCHEDULE)
        val intent = Intent(context, AddTaskActivity::class.java)
        intent.putExtra("argNavigationScreen", "HEALTH_ADD_TASK_MEDICATION")
        startActivityForResult(intent, REQUEST_CODE_ADD_TASK)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_ADD_TASK && resultCode == Activity.RESULT_OK) {
            // Refresh list
            showLoading()
            // The returned LiveData is observed with the same handler, so the reloaded response
            // builds a fresh adapter.
            val userSchedule = asNeededViewModel.getAsNeededScheduleList(true)
            userSchedule?.observe(viewLifecycleOwner, Observer {
                onUserSchedule(it)
            })
        } else super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Injection happens here because onAttach runs before onCreate, where viewModelFactory is
     * first used.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity().application as TalveNoApplication).appComponent.inject(
            this
        )
    }

    companion object {
        @JvmStatic
        fun newInstance() = AsNeededSchedulesListFragment()
    }
}
