/*
 * Shows one schedule's medication details and lets the user report a dose for it. The schedule
 * arrives as a JSON string in the fragment arguments, is parsed in onCreate and bound to views in
 * onCreateView. Pressing report asks the activity-scoped view model to create a task. On success
 * the task response goes back as JSON in the activity result and the activity finishes; otherwise
 * the response message is shown.
 */
package com.talveno.android.feature.today.tasks.asneeded

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.google.gson.Gson
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.ScheduleModel
import com.talveno.android.data.models.TaskModel
import com.talveno.android.feature.common.base.BaseFragment
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.squareup.picasso.Picasso
import java.text.DecimalFormat
import javax.inject.Inject

/**
 * Argument key for the schedule JSON, written by newInstance and read in onCreate.
 */
private const val ARG_SCHEDULE = "argSchedule"

@Suppress("LocalVariableName")
class AsNeededTaskReportFragment : BaseFragment() {

    /**
     * Stays null without arguments; then no fields are bound and report clicks do nothing.
     */
    private var scheduleModel: ScheduleModel? = null

    lateinit var asNeededViewModel: AsNeededViewModel

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requested from the activity, not the fragment, so this is the same instance the activity
        // observes.
        asNeededViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory)
            .get(AsNeededViewModel::class.java)
        arguments?.let {
            scheduleModel = Gson().fromJson(
                it.getString(ARG_SCHEDULE),
                ScheduleModel::class.java
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_as_needed_task_report, container, false).apply {
            scheduleModel?.apply {
                if (icon != null) {
                    // Picasso loads asynchronously; when the schedule has no icon, the image view
                    // is left untouched.
                    Picasso.get().load(icon).into(findViewById<ImageView?>(R.id.medIconIv))
                }
                if (action != null && action!!.dosageAmount != null) {
                    // Shows at most two decimals and drops trailing zeros, so 2.50 appears as 2.5
                    // and 1.0 as 1.
                    findViewById<TextView>(R.id.medDosageNumberTv).text = DecimalFormat(
                        "#.##"
                    ).format(
                        action!!.dosageAmount!!.toDouble())
                }
                if (action != null && action!!.userSubTitle != null) {
                    findViewById<TextView>(R.id.medDosageTv)?.text = action!!.userSubTitle!!
                }
                if (userTitle != null) {
                    findViewById<TextView>(R.id.medNameTv).text = userTitle!!
                }
            }
            findViewById<TextView>(R.id.cancelBtn).setOnClickListener {
                AnalyticsHelper.trackEvent(AnalyticsEvents.REPORT_AS_NEEDED_CANCEL)
                // Uses the activity's back handling, so no activity result is set on cancel.
                requireActivity().onBackPressed()
            }
            findViewById<Button>(R.id.reportNowBtn).setOnClickListener {
                onReportNowClick()
            }
        }
    }

    override fun onAttach(context: Context) {
        // Injection must happen here because onCreate reads viewModelFactory, and onAttach runs
        // before onCreate.
        super.onAttach(context)
        (requireActivity().application as TalveNoApplication).appComponent.inject(this)
    }

    private fun onReportNowClick() {
        AnalyticsHelper.trackEvent(AnalyticsEvents.REPORT_AS_NEEDED_REPORT)
        scheduleModel?.apply {
            showLoading()
            // Every click starts a new request; observing with the view lifecycle stops delivery
            // once the view is destroyed.
            asNeededViewModel.reportDosage(this).observe(viewLifecycleOwner) { createdTaskResponse ->
                onTaskCreated(createdTaskResponse)
            }
        }
    }

    private fun onTaskCreated(taskResponse: ApiResponse<TaskModel>) {
        // Loading is hidden before either outcome is handled.
        hideLoading()
        if (taskResponse.isSuccess) {
            requireActivity().apply {
                val intent = Intent()
                // The whole ApiResponse wrapper is serialized, not only the task.
                intent.putExtra(ARG_TASK_RESULT, Gson().toJson(taskResponse))
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        } else {
            showMessage(null, taskResponse.message)
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(scheduleModel: ScheduleModel) =
            AsNeededTaskReportFragment().apply {
                val args = Bundle()
                // Stored as a JSON string so the Bundle can carry it; onCreate rebuilds it with
                // Gson.
                args.putString(ARG_SCHEDULE, Gson().toJson(scheduleModel))
                this.arguments = args
            }
    }
}
